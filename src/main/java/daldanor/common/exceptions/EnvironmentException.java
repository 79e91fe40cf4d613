/*
 * Unchecked exception that ExceptionHandler marks as ENVIRONMENT_EXCEPTION; it carries a message,
 * a cause, or both.
 */
package daldanor.common.exceptions;

public class EnvironmentException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public EnvironmentException(String message) {
		super(message);
	}

	public EnvironmentException(Throwable cause) {
		super(cause);
	}

	public EnvironmentException(String message, Throwable cause) {
		super(message, cause);
	}
}
