package daldanor.common.exceptions;

import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;

/**
 * An exception made ready to travel in a ResponseResult: its kind marker (APPLICATION_EXCEPTION,
 * USER_EXCEPTION, ...), message, stack trace as text and the original cause.
 */
public class ProcessedException implements Serializable {

	private static final long serialVersionUID = 1L;

	private String tipo;
	private String message;
	private String stackTrace;
	private Throwable cause;

	/**
	 * cause must not be null: its message and stack trace are read here, at construction, not
	 * later.
	 */
	public ProcessedException(String tipo, Throwable cause) {
		this.tipo = tipo;
		this.cause = cause;
		// Null when the cause has no message; toString then shows "USER_EXCEPTION: null".
		this.message = cause.getMessage();
		StringWriter sw = new StringWriter();
		cause.printStackTrace(new PrintWriter(sw));
		this.stackTrace = sw.toString();
	}

	public String getTipo() {
		return tipo;
	}

	public String getMessage() {
		return message;
	}

	public String getStackTrace() {
		return stackTrace;
	}

	public Throwable getCause() {
		return cause;
	}

	@Override
	public String toString() {
		return tipo + ": " + message;
	}
}
