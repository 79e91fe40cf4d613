/*
 * Wraps transaction-type parameter 0x0021 as a NumberParameter, parsed from raw pinpad data or
 * built from an int; getType narrows its value to int.
 */
package br.com.alvonia.gpinpad;

/**
 * SPE_TRNTYPE: transaction type (X1).
 */
public final class SPE_TRNTYPE extends NumberParameter {
	static final int ID = 0x0021;
	static final Parameter.Factory FACTORY = raw -> new SPE_TRNTYPE(raw);

	SPE_TRNTYPE(Parameter rawParameter) {
		super(ID, rawParameter, true, 1);
	}

	public SPE_TRNTYPE(int value) {
		super(ID, true, 1, value, 0, 255);
	}

	public int getType() {
		return (int) getValue();
	}
}
