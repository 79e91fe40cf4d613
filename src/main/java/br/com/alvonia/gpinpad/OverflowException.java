package br.com.alvonia.gpinpad;

/**
 * A buffer or field does not have room for (or does not hold) the requested bytes.
 */
public class OverflowException extends RuntimeException {

    public OverflowException(String message) {
        super(message);
    }

    /**
     * A lone string binds to the one-argument constructor, so a '%' in it is not read as a format.
     */
    public OverflowException(String format, Object... args) {
        super(String.format(format, args));
    }

    public OverflowException(Throwable cause, String message) {
        super(message, cause);
    }
}
