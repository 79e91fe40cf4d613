/*
 * Unchecked exception that ExceptionHandler marks USER_EXCEPTION; it takes a message, a cause, or
 * both.
 */
package daldanor.common.exceptions;

public class UserException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public UserException(String message) {
		super(message);
	}

	public UserException(Throwable cause) {
		super(cause);
	}

	public UserException(String message, Throwable cause) {
		super(message, cause);
	}
}
