package br.com.alvonia.gpinpad;

/**
 * SPE_OPNDIG: digits of the account number left open (X1).
 */
public final class SPE_OPNDIG extends NumberParameter {
	static final int ID = 0x0008;
	static final Parameter.Factory FACTORY = raw -> new SPE_OPNDIG(raw);

	SPE_OPNDIG(Parameter rawParameter) {
		super(ID, rawParameter, true, 1);
	}

	public SPE_OPNDIG(int value) {
		// Accepts 0 to 255, the span of the single X1 byte.
		super(ID, true, 1, value, 0, 255);
	}

	public int getDigits() {
		return (int) getValue();
	}
}
