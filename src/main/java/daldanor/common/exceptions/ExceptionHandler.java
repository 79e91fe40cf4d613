package daldanor.common.exceptions;

/**
 * Turns any throwable into a ProcessedException, marking it with the kind the other side
 * recognises by substring (see DaldanorSincronizacao.montaExceptionRetorno).
 */
public class ExceptionHandler {

	public ProcessedException processException(Throwable e) {
		return new ProcessedException(tipo(e), e);
	}

	/**
	 * The first matching instanceof wins, which matters only for subclasses. Anything else,
	 * checked or unchecked, becomes APPLICATION_EXCEPTION.
	 */
	public static String tipo(Throwable e) {
		if (e instanceof UserException) {
			return "USER_EXCEPTION";
		}
		if (e instanceof AbortException || e instanceof AbortTimeoutException) {
			return "ABORT_EXCEPTION";
		}
		if (e instanceof EnvironmentException) {
			return "ENVIRONMENT_EXCEPTION";
		}
		if (e instanceof ViewPermissionException) {
			return "VIEW_PERMISSION_EXCEPTION";
		}
		return "APPLICATION_EXCEPTION";
	}
}
