package daldanor.common.log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import daldanor.common.utils.Utils;

/**
 * Log of the application. Lines go to {@code <dirLogs>/logs/<yyyyMMdd>/daldanor.log} (one folder
 * a day, so that each day can be zipped and uploaded on its own) and, when asked for, to the
 * console. Debug lines (logDebugger, logDebuggerDao, logEntity) are written only for the tags
 * (TagPdv names or table names, lower case) added with addLogTag.
 */
public class DaldanorLogger {

	/**
	 * The logs folder under the working directory until setDirLogs is called.
	 */
	private static File dirLog = new File("logs").getAbsoluteFile();
	private static boolean showConsoleLog = true;
	/**
	 * A concurrent set, since tags may be added while other threads are logging.
	 */
	private static final Set<String> tags = ConcurrentHashMap.newKeySet();
	private static final Object lock = new Object();

	public static void setDirLogs(String dirLogs) {
		// "logs" is appended: setDirLogs("dados") writes under dados/logs/<yyyyMMdd>/daldanor.log.
		dirLog = new File(dirLogs, "logs").getAbsoluteFile();
		dirLog.mkdirs();
	}

	public static File getDirLog() {
		return dirLog;
	}

	public static void setShowConsoleLog(boolean show) {
		showConsoleLog = show;
	}

	/**
	 * Stored trimmed and lower case, so " Venda " matches lookups of "VENDA" or "venda".
	 */
	public static void addLogTag(String tag) {
		if (tag != null && !tag.trim().isEmpty()) {
			tags.add(tag.trim().toLowerCase());
		}
	}

	public static boolean isTagAtiva(String tag) {
		// Lower-cases the lookup but does not trim it, unlike addLogTag.
		return tag != null && tags.contains(tag.toLowerCase());
	}

	public static void info(Object msg) {
		write("INFO", null, texto(msg), null);
	}

	public static void warn(Object msg) {
		write("WARN", null, texto(msg), null);
	}

	public static void warn(String msg, Throwable e) {
		write("WARN", null, msg, e);
	}

	public static void error(Object msg) {
		// A throwable passed alone logs its message plus its stack trace.
		if (msg instanceof Throwable) {
			Throwable e = (Throwable) msg;
			write("ERROR", null, e.getMessage(), e);
		} else {
			write("ERROR", null, texto(msg), null);
		}
	}

	public static void error(String msg, Throwable e) {
		write("ERROR", null, msg, e);
	}

	/**
	 * Logs under a kind of its own (e.g. "ENVIRONMENT_EXCEPTION").
	 */
	public static void log(String tipo, String msg, Throwable e) {
		write(tipo, null, msg, e);
	}

	/**
	 * Analysis log (e.g. "CORE_ANALYSE" for failures the code recovers from): written only when
	 * the kind is one of the active tags.
	 */
	public static void log(String tipo, Throwable e) {
		if (isTagAtiva(tipo)) {
			// A null throwable writes a line whose message is "null".
			write(tipo, null, e == null ? null : e.getMessage(), e);
		}
	}

	public static void logDebugger(TagPdv tag, String msg) {
		if (isTagAtiva(tag.name())) {
			write("DEBUG", tag.name(), msg, null);
		}
	}

	/** The message is built only when the tag is active. */
	public static void logDebugger(TagPdv tag, Utils.Supplier<String> msg) {
		// The supplier runs only when the tag is active, so a costly message costs nothing
		// otherwise.
		if (isTagAtiva(tag.name())) {
			write("DEBUG", tag.name(), msg.get(), null);
		}
	}

	public static void logDebuggerDao(String tableName, String sql) {
		if (isTagAtiva(tableName)) {
			write("DAO", tableName, sql, null);
		}
	}

	public static void logEntity(String tableName, String operacao, Object entity) {
		if (isTagAtiva(tableName)) {
			write("DAO", tableName, operacao + " " + entity, null);
		}
	}

	public static void logEntity(String tableName, Object diferencas) {
		if (isTagAtiva(tableName)) {
			write("DAO", tableName, "update " + diferencas, null);
		}
	}

	public static void logEntityDeleteByFilter(String tableName, String filter) {
		if (isTagAtiva(tableName)) {
			write("DAO", tableName, "delete where " + filter, null);
		}
	}

	private static String texto(Object msg) {
		// Arrays print their elements, one level deep, instead of type and hash.
		if (msg instanceof Object[]) {
			return Arrays.toString((Object[]) msg);
		}
		return String.valueOf(msg);
	}

	private static void write(String tipo, String tag, String msg, Throwable e) {
		Date agora = new Date();
		StringBuilder linha = new StringBuilder();
		// SimpleDateFormat is not thread-safe, so a new one is made on every call.
		linha.append(new SimpleDateFormat("dd/MM/yyyy HH:mm:ss.SSS").format(agora)).append(' ').append(tipo);
		if (tag != null) {
			linha.append(" [").append(tag).append(']');
		}
		linha.append(' ').append(msg);
		if (e != null) {
			StringWriter sw = new StringWriter();
			e.printStackTrace(new PrintWriter(sw));
			linha.append(System.lineSeparator()).append(sw);
		}
		String texto = linha.toString();
		// Console output happens outside the lock, so console order can differ from file order.
		if (showConsoleLog) {
			System.out.println(texto);
		}
		// One lock for every caller in this JVM: lines from parallel calls never mix inside the
		// file.
		synchronized (lock) {
			// The folder comes from the line's own timestamp, so a line stamped just before
			// midnight lands in that day.
			File dir = new File(dirLog, new SimpleDateFormat("yyyyMMdd").format(agora));
			dir.mkdirs();
			// Opened per line in append mode and closed at once, so no file handle is held between
			// lines.
			try (Writer w = new OutputStreamWriter(new FileOutputStream(new File(dir, "daldanor.log"), true), StandardCharsets.UTF_8)) {
				w.write(texto);
				w.write(System.lineSeparator());
			} catch (IOException ex) {
				// If the file cannot be written the line goes to stderr instead and is not
				// retried.
				System.err.println(texto);
			}
		}
	}
}
