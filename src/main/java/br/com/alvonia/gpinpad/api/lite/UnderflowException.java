package br.com.alvonia.gpinpad.api.lite;

/**
 * A buffer or field does not have room for (or does not hold) the requested bytes.
 */
public class UnderflowException extends RuntimeException {

    public UnderflowException(String message) {
        super(message);
    }

    public UnderflowException(String format, Object... args) {
        super(String.format(format, args));
    }

    public UnderflowException(Throwable cause, String message) {
        super(message, cause);
    }
}
