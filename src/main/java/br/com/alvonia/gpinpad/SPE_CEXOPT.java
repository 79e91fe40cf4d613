package br.com.alvonia.gpinpad;

/**
 * SPE_CEXOPT: events that CEX waits for (A6, one flag a position).
 */
public final class SPE_CEXOPT extends Parameter.StringParameter {
	static final int ID = 0x0006;
	static final Parameter.Factory FACTORY = raw -> new SPE_CEXOPT(raw);

	SPE_CEXOPT(Parameter rawParameter) {
		super(rawParameter, ID, StringType.A, 1, 6);
	}

	public SPE_CEXOPT(String flags) {
		super(ID, StringType.A, -1, flags);
		// One to six flag characters, matching the bounds used when parsing.
		checkValueLength(flags, 1, 6);
	}

	public String getStrFlags() {
		return toString();
	}
}
