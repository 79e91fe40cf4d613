/*
 * Unchecked exception that ExceptionHandler marks VIEW_PERMISSION_EXCEPTION; like the other kinds,
 * it takes a message, a cause, or both.
 */
package daldanor.common.exceptions;

public class ViewPermissionException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public ViewPermissionException(String message) {
		super(message);
	}

	public ViewPermissionException(Throwable cause) {
		super(cause);
	}

	public ViewPermissionException(String message, Throwable cause) {
		super(message, cause);
	}
}
