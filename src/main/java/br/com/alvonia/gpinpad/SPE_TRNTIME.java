package br.com.alvonia.gpinpad;

/**
 * SPE_TRNTIME: transaction time (N6, HHMMSS).
 */
public final class SPE_TRNTIME extends Parameter.TimeParameter {
	static final int ID = 22;
	/**
	 * Wraps a raw parameter of this ID as an SPE_TRNTIME.
	 */
	static final Parameter.Factory FACTORY = raw -> new SPE_TRNTIME(raw);

	SPE_TRNTIME(Parameter rawParameter) {
		super(ID, false, rawParameter);
	}

	/** The time now. */
	public SPE_TRNTIME() {
		super(ID);
	}

	/** @param time HHMMSS */
	public SPE_TRNTIME(String time) {
		super(ID, false, time);
	}
}
