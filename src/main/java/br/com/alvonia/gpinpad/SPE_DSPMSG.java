package br.com.alvonia.gpinpad;

/**
 * SPE_DSPMSG: message shown to the customer (CR breaks the line).
 */
public final class SPE_DSPMSG extends Parameter.StringParameter {
	static final int ID = 0x001b;
	static final Parameter.Factory FACTORY = raw -> new SPE_DSPMSG(raw);

	SPE_DSPMSG(Parameter rawParameter) {
		super(rawParameter, ID, StringType.S, 0, 128, true);
	}

	public SPE_DSPMSG(String message) {
		super(ID, StringType.S, -1, message, true);
		// Up to 128 characters; an empty message passes the length check.
		checkValueLength(message, 0, 128);
	}
}
