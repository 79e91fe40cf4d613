/*
 * Wraps parameter 0x0010 as a one-byte number, either decoded from a received raw parameter or
 * built from an int; getAcquirerId narrows the stored value to int.
 */
package br.com.alvonia.gpinpad;

/**
 * SPE_ACQREF: acquirer reference (X1).
 */
public final class SPE_ACQREF extends NumberParameter {
	static final int ID = 0x0010;
	static final Parameter.Factory FACTORY = raw -> new SPE_ACQREF(raw);

	SPE_ACQREF(Parameter rawParameter) {
		super(ID, rawParameter, true, 1);
	}

	public SPE_ACQREF(int value) {
		super(ID, true, 1, value, 0, 255);
	}

	public int getAcquirerId() {
		return (int) getValue();
	}
}
