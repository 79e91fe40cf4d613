/*
 * Wraps parameter 0x000e as a one-byte number, parsed from received data or built from an int;
 * getMaxDigits narrows it to int.
 */
package br.com.alvonia.gpinpad;

/**
 * SPE_MAXDIG: maximum number of digits to capture (X1).
 */
public final class SPE_MAXDIG extends NumberParameter {
	static final int ID = 0x000e;
	static final Parameter.Factory FACTORY = raw -> new SPE_MAXDIG(raw);

	SPE_MAXDIG(Parameter rawParameter) {
		super(ID, rawParameter, true, 1);
	}

	public SPE_MAXDIG(int value) {
		super(ID, true, 1, value, 0, 255);
	}

	public int getMaxDigits() {
		return (int) getValue();
	}
}
