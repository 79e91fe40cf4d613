package br.com.alvonia.gpinpad;

/**
 * SPE_MSGIDX: index of the message the pinpad shows (X2).
 */
public final class SPE_MSGIDX extends NumberParameter {
	static final int ID = 0x000b;
	static final Parameter.Factory FACTORY = raw -> new SPE_MSGIDX(raw);

	SPE_MSGIDX(Parameter rawParameter) {
		super(ID, rawParameter, true, 2);
	}

	public SPE_MSGIDX(int value) {
		// Two bytes, so 0 to 65535, unlike the one-byte parameters.
		super(ID, true, 2, value, 0, 65535);
	}

	public int getMsgIndex() {
		return (int) getValue();
	}
}
