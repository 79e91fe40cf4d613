/*
 * Wraps parameter 0x000d as a one-byte number, parsed from received data or built from an int;
 * getMinDigits narrows it to int.
 */
package br.com.alvonia.gpinpad;

/**
 * SPE_MINDIG: minimum number of digits to capture (X1).
 */
public final class SPE_MINDIG extends NumberParameter {
	static final int ID = 0x000d;
	static final Parameter.Factory FACTORY = raw -> new SPE_MINDIG(raw);

	SPE_MINDIG(Parameter rawParameter) {
		super(ID, rawParameter, true, 1);
	}

	public SPE_MINDIG(int value) {
		super(ID, true, 1, value, 0, 255);
	}

	public int getMinDigits() {
		return (int) getValue();
	}
}
