/*
 * Wraps parameter 0x000c as a one-byte number of seconds, parsed from received data or built from
 * an int; getTimeout narrows it to int.
 */
package br.com.alvonia.gpinpad;

/**
 * SPE_TIMEOUT: timeout of the operation, in seconds (X1).
 */
public final class SPE_TIMEOUT extends NumberParameter {
	static final int ID = 0x000c;
	static final Parameter.Factory FACTORY = raw -> new SPE_TIMEOUT(raw);

	SPE_TIMEOUT(Parameter rawParameter) {
		super(ID, rawParameter, true, 1);
	}

	public SPE_TIMEOUT(int value) {
		super(ID, true, 1, value, 0, 255);
	}

	public int getTimeout() {
		return (int) getValue();
	}
}
