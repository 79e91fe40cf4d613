/*
 * Unchecked error that Dao and DaoManager throw; ExceptionHandler marks it APPLICATION_EXCEPTION,
 * the kind given to any unmatched throwable.
 */
package daldanor.common.exceptions;

public class ApplicationException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public ApplicationException(String message) {
		super(message);
	}

	public ApplicationException(Throwable cause) {
		super(cause);
	}

	public ApplicationException(String message, Throwable cause) {
		super(message, cause);
	}
}
