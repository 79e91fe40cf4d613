/*
 * Mutable holder of one scheduled task: its kind, timing, retry delay, the Runnable to execute and
 * its run state. It does no scheduling itself; nothing here computes nextExec or runs the task, so
 * those fields change only through their setters.
 */
package daldanor.job;

import org.joda.time.LocalDateTime;

/**
 * A job registered in Jobs: cyclic (every interval seconds) or daily (at hour).
 */
public class Job {

	public enum JobType {
		CYCLIC, DAILY
	}

	private JobType type;
	private int interval;
	private int hour;
	private int minutesRetry;
	private String alias;
	private Runnable runnable;
	/**
	 * Joda-Time LocalDateTime, which carries no time zone.
	 */
	private LocalDateTime nextExec;
	/**
	 * volatile so a change made by one thread is seen by others at once without locking; it does
	 * not make a check followed by a set atomic.
	 */
	private volatile boolean running;
	private long lastError;

	public JobType getType() {
		return type;
	}

	public void setType(JobType type) {
		this.type = type;
	}

	public int getInterval() {
		return interval;
	}

	public void setInterval(int interval) {
		this.interval = interval;
	}

	public int getHour() {
		return hour;
	}

	public void setHour(int hour) {
		this.hour = hour;
	}

	public int getMinutesRetry() {
		return minutesRetry;
	}

	public void setMinutesRetry(int minutesRetry) {
		this.minutesRetry = minutesRetry;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public Runnable getRunnable() {
		return runnable;
	}

	public void setRunnable(Runnable runnable) {
		this.runnable = runnable;
	}

	public LocalDateTime getNextExec() {
		return nextExec;
	}

	public void setNextExec(LocalDateTime nextExec) {
		this.nextExec = nextExec;
	}

	public boolean isRunning() {
		return running;
	}

	public void setRunning(boolean running) {
		this.running = running;
	}

	public long getLastError() {
		return lastError;
	}

	public void setLastError(long lastError) {
		this.lastError = lastError;
	}
}
