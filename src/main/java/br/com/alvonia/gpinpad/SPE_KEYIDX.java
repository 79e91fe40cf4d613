/*
 * Wraps parameter 0x0009 as a one-byte number, parsed or built from an int; getIndex and intValue
 * both return the stored value narrowed to int.
 */
package br.com.alvonia.gpinpad;

/**
 * SPE_KEYIDX: index of the key in the pinpad (X1).
 */
public final class SPE_KEYIDX extends NumberParameter {
	static final int ID = 0x0009;
	static final Parameter.Factory FACTORY = raw -> new SPE_KEYIDX(raw);

	SPE_KEYIDX(Parameter rawParameter) {
		super(ID, rawParameter, true, 1);
	}

	public SPE_KEYIDX(int value) {
		super(ID, true, 1, value, 0, 255);
	}

	public int getIndex() {
		return (int) getValue();
	}

	public int intValue() {
		return getIndex();
	}
}
