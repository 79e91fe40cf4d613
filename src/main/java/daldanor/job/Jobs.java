package daldanor.job;

import daldanor.common.exceptions.ApplicationException;
import daldanor.common.utils.DateUtils;
import daldanor.common.utils.FileUtil;
import daldanor.common.utils.Utils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.joda.time.LocalDateTime;

/**
 * 
 * Classe criada a fim de lidar com jobs cíclicos ou para execução diária. <br>
 * Estes jobs serão executados em threads diferentes da thread que os registrou. <br>
 * Um job que ainda estiver sendo executado não será novamente levado para execução até que termine a outra execução.<br>
 * É necessário chamar o método initMainLoop() antes de usar os jobs.<br>
 * Cada job registrado pode ter um tempo de retentativa de execução no caso de ocorrer uma exception na execução, para este caso é necessário que o job
 * tenha um alias definido.<br>
 * Para jobs com retentativa, sempre que o alias já existir em um outro job registrado um erro será lançado.<br>
 * O tempo de retentativa é verificado a cada 1 segundo.
 *
 */
public final class Jobs {

	private static ExecutorService threadPool;

	private static List<Job> jobs = new ArrayList<>();

	private static boolean terminated;

	private final static String DIR_ERRORS = "./jobs_errors";

	private static boolean dirErrorCreated;

	/**
	 * Core size 0 and a SynchronousQueue mean every task either reuses an idle thread or starts a
	 * new one, so tasks are never queued. Idle threads end after 300 seconds.
	 */
	private static ExecutorService newCachedThreadPool() {
		return new ThreadPoolExecutor(0, Integer.MAX_VALUE, 300L, TimeUnit.SECONDS, new SynchronousQueue<Runnable>());
	}

	/**
	 * Must be called before any registration that runs tasks, because threadPool stays null until
	 * this point. The scan thread checks due jobs once per second and shuts the pool down when it
	 * exits.
	 */
	public static void initMainLoop() {
		threadPool = newCachedThreadPool();
		new Thread(() -> {
			try {
				while (!terminated && !Thread.currentThread().isInterrupted()) {
					// Holding the lock on jobs during the scan keeps concurrent register calls
					// from modifying the list while it is being iterated.
					synchronized (jobs) {
						for (Job job : jobs) {
							if (!job.isRunning()) {
								boolean exec = job.getNextExec().isBefore(LocalDateTime.now());
								// A job that is not yet due can still run early as a retry once
								// minutesRetry whole minutes have passed since its last error. For
								// example, with minutesRetry 5 and an error 299 seconds ago,
								// elapsed is 4, so the job does not run yet.
								if (!exec && job.getMinutesRetry() > 0 && job.getLastError() > 0) {
									int elapsed = (int) ((System.currentTimeMillis() - job.getLastError()) / 60000L);
									exec = elapsed >= job.getMinutesRetry();
								}
								if (exec) {
									runJob(job);
								}
							}
						}
					}
					try {
						Thread.sleep(1000L);
					} catch (InterruptedException e) {
						break;
					}
				}
			} finally {
				threadPool.shutdownNow();
			}
		}).start();
	}

	/**
	 * Running is set on the scan thread before the task is handed off, so the next one-second scan
	 * cannot start the same job a second time.
	 */
	private static void runJob(Job job) {
		job.setRunning(true);
		threadPool.execute(() -> {
			try {
				job.getRunnable().run();
				removeError(job);
			} catch (Throwable e) {
				createError(job, e);
				Utils.logErro("Erro na execução de JOB", e);
			} finally {
				// The schedule advances only after the run has finished. A cyclic job adds its
				// interval to the previous planned time, not to the current time, so after a long
				// pause several runs can come due in a row.
				if (job.getType() == Job.JobType.CYCLIC) {
					job.setNextExec(job.getNextExec().plusSeconds(job.getInterval()));
				} else {
					LocalDateTime nextExec = DateUtils.tomorrowWithHour(job.getHour());
					job.setNextExec(nextExec);
				}
				job.setRunning(false);
			}
		});
	}

	/**
	 * Registra um job cíclico que executará de N em N segundos.
	 * 
	 * @param seconds
	 *            intervalo em segundos com que o job será executado.
	 * @param immediate
	 *            se verdadeiro o job executará a primeira vez que foi registrado
	 * @param runnable
	 *            implementação a ser executada
	 */
	public static void registerCyclic(int seconds, boolean immediate, Runnable runnable) {
		registerCyclic(seconds, immediate, 0, null, runnable);
	}

	/**
	 * Only jobs with retry enabled need a unique alias, because the alias names the error file
	 * that stores the retry state. This check and the later add are separate synchronized blocks.
	 */
	private static void validateJob(Job job) {
		if (job.getMinutesRetry() > 0) {
			if (job.getAlias() == null) {
				throw new ApplicationException("Job registrado com retentaviva de execução deve ter uma alias definido");
			}
			synchronized (jobs) {
				for (Job j : jobs) {
					if (job.getAlias().equals(j.getAlias())) {
						throw new ApplicationException("Já existe um job registrado com o mesmo alias: " + job.getAlias());
					}
				}
			}
		}
	}

	/**
	 * Registra um job cíclico que executará de N em N segundos e poderá efetuar retentativas de execução caso ocorra exception na execução.
	 * 
	 * @param seconds
	 *            intervalo em segundos com que o job será executado.
	 * @param immediate
	 *            se verdadeiro o job executará a primeira vez que foi registrado
	 * @param minutesRetry
	 *            minutos até efetuar uma retentativa de execução
	 * @param alias
	 *            utilizado como identificador do job
	 * @param runnable
	 *            implementação a ser executada
	 */
	public static void registerCyclic(int seconds, boolean immediate, int minutesRetry, String alias, Runnable runnable) {
		Job job = new Job();
		job.setType(Job.JobType.CYCLIC);
		job.setInterval(seconds);
		job.setMinutesRetry(minutesRetry);
		job.setAlias(alias);
		job.setRunnable(runnable);
		validateJob(job);
		// An error file left over from an earlier process counts as an error that happened just
		// now, so the first retry waits a full minutesRetry.
		verifyError(job);
		if (immediate) {
			job.setNextExec(LocalDateTime.now());
		} else {
			job.setNextExec(LocalDateTime.now().plusSeconds(seconds));
		}
		synchronized (jobs) {
			jobs.add(job);
		}
	}

	public static void registerCyclic(int seconds, Runnable runnable) {
		registerCyclic(seconds, false, runnable);
	}

	/**
	 * Registra um job para execução diária em um determinado horário.
	 * 
	 * @param hour
	 *            hora do dia (24h) que será o disparo do job
	 */
	public static void registerDaily(int hour, Runnable runnable) {
		registerDaily(hour, 0, null, runnable);
	}

	/**
	 * Registra um job para execução diária em um determinado horário e poderá efetuar retentativas de execução caso ocorra exception na execução.
	 * 
	 * @param hour
	 *            hora do dia (24h) que será o disparo do job
	 * @param minutesRetry
	 *            minutos até efetuar uma retentativa de execução
	 * @param alias
	 *            utilizado como identificador do job
	 */
	public static void registerDaily(int hour, int minutesRetry, String alias, Runnable runnable) {
		Job job = new Job();
		job.setType(Job.JobType.DAILY);
		job.setHour(hour);
		job.setMinutesRetry(minutesRetry);
		job.setAlias(alias);
		job.setRunnable(runnable);
		validateJob(job);
		verifyError(job);
		// When today's hour has already passed, the first run is scheduled for tomorrow at that
		// hour.
		LocalDateTime nextExec = DateUtils.todayWithHour(job.getHour());
		if (nextExec.isBefore(LocalDateTime.now())) {
			nextExec = DateUtils.tomorrowWithHour(job.getHour());
		}
		job.setNextExec(nextExec);
		synchronized (jobs) {
			jobs.add(job);
		}
	}

	/**
	 * 
	 * Registra um job cíclico que executará de N em N milissegundos.<br>
	 * Se este intervalo informado for maior ou igual a 1 segundo (1000 milissegundos) um erro será lançado.
	 * 
	 * @param millis
	 *            intervalo em milissegundos com que o job será executado.
	 * @param runnable
	 *            implementação a ser executada
	 */
	public static void registerCyclicMillis(int millis, Runnable runnable) {
		// Runs outside the scan loop, in a dedicated pool thread for as long as the process lives.
		// An exception thrown by the runnable is logged and followed by the same sleep.
		if (millis >= 1000) {
			throw new ApplicationException("Erro em Jobs.registerCyclicMillis com mensagem: Para tempo maior ou igual a 1 segundo utilize Jobs.registerCyclic");
		}
		threadPool.execute(() -> {
			while (!terminated) {
				try {
					runnable.run();
					Thread.sleep(millis);
				} catch (Exception e) {
					if (e instanceof InterruptedException) {
						break;
					}
					Utils.logErro("Erro na execução de JOB", e);
					try {
						Thread.sleep(millis);
					} catch (InterruptedException ie) {
						break;
					}
				}
			}
		});
	}

	public static void run(Runnable runnable) {
		threadPool.execute(runnable);
	}

	private static void createDirError() {
		if (!dirErrorCreated) {
			FileUtil.createDir(DIR_ERRORS);
			dirErrorCreated = true;
		}
	}

	private static String pathLog(Job job) {
		return DIR_ERRORS + '/' + job.getAlias() + ".log";
	}

	/**
	 * Error files are written only for jobs with retry enabled. lastError is set before the file
	 * is written, so the retry timer starts even if writing the file fails.
	 */
	private static void createError(Job job, Throwable e) {
		if (job.getMinutesRetry() > 0) {
			try {
				job.setLastError(System.currentTimeMillis());
				createDirError();

				StringWriter stack = new StringWriter();
				e.printStackTrace(new PrintWriter(stack));

				String out = DateUtils.dateTimeCompleteToStr(new Date()) + '\n' + stack.toString() + '\n';
				FileUtil.append(pathLog(job), out);

			} catch (Exception ex) {
				e.printStackTrace();
				ex.printStackTrace();
			}
		}
	}

	private static void verifyError(Job job) {
		if (job.getMinutesRetry() > 0) {
			if (FileUtil.exists(pathLog(job))) {
				job.setLastError(System.currentTimeMillis());
			}
		}
	}

	/**
	 * Runs after every successful run. The file is deleted only if an error had been recorded.
	 */
	private static void removeError(Job job) {
		if (job.getLastError() > 0) {
			job.setLastError(0);
			FileUtil.delete(pathLog(job));
		}
	}

	/**
	 * Blocks until no job is marked running, polling once per second. Tasks started through run or
	 * registerCyclicMillis are not tracked. The jobs list is read here without its lock.
	 */
	public static void terminate() {
		terminated = true;
		boolean jobsTerminated;
		do {
			try {
				Thread.sleep(1000L);
			} catch (InterruptedException e) {
			}
			jobsTerminated = true;
			for (Job job : jobs) {
				if (job.isRunning()) {
					jobsTerminated = false;
					break;
				}
			}
		} while (!jobsTerminated);
	}

	public static boolean isTerminated() {
		return terminated;
	}

}
