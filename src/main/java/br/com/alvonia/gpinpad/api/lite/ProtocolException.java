package br.com.alvonia.gpinpad.api.lite;

/**
 * Violation of the ABECS protocol (bad field, unexpected id, malformed packet).
 */
public class ProtocolException extends RuntimeException {

    public ProtocolException(String message) {
        super(message);
    }

    public ProtocolException(String format, Object... args) {
        super(String.format(format, args));
    }

    public ProtocolException(Throwable cause) {
        super(cause);
    }
}
