package br.com.alvonia.gpinpad;

/**
 * SPE_TRNDATE: transaction date (N6, YYMMDD).
 */
public final class SPE_TRNDATE extends Parameter.DateParameter {
	static final int ID = 21;
	static final Parameter.Factory FACTORY = raw -> new SPE_TRNDATE(raw);

	SPE_TRNDATE(Parameter rawParameter) {
		super(ID, rawParameter);
	}

	/** Today's date. */
	public SPE_TRNDATE() {
		super(ID);
	}

	/** @param date YYMMDD */
	public SPE_TRNDATE(String date) {
		super(ID, date);
	}

	/**
	 * True when the held date text has no characters.
	 */
	public boolean isEmpty() {
		return getDate().isEmpty();
	}
}
