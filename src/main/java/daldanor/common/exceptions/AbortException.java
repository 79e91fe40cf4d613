/*
 * Unchecked exception for an aborted operation; ExceptionHandler marks it, like
 * AbortTimeoutException, as ABORT_EXCEPTION.
 */
package daldanor.common.exceptions;

public class AbortException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public AbortException(String message) {
		super(message);
	}

	public AbortException(Throwable cause) {
		super(cause);
	}

	public AbortException(String message, Throwable cause) {
		super(message, cause);
	}
}
