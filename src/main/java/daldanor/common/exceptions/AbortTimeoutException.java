package daldanor.common.exceptions;

/**
 * Raised when an operation waiting for the operator runs past the maximum idle time.
 */
public class AbortTimeoutException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * ExceptionHandler.tipo gives it the same ABORT_EXCEPTION kind as AbortException.
	 */
	public AbortTimeoutException(String message) {
		super(message);
	}
}
