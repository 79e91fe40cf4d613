package br.com.alvonia.gpinpad.api.lite;

import java.io.IOException;

/**
 * No byte arrived from the pinpad within the read timeout.
 */
public class TimeoutException extends IOException {

    public TimeoutException() {
        super("Read timeout");
    }
}
