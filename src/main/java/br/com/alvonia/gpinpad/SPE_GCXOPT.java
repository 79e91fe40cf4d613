/*
 * Holds the option flags of parameter 0x0017 as a type A string; the building constructor passes
 * -1 to the base and then checks for 1 to 5 characters itself.
 */
package br.com.alvonia.gpinpad;

/**
 * SPE_GCXOPT: options of GCX (A5).
 */
public final class SPE_GCXOPT extends Parameter.StringParameter {
	static final int ID = 0x0017;
	static final Parameter.Factory FACTORY = raw -> new SPE_GCXOPT(raw);

	SPE_GCXOPT(Parameter rawParameter) {
		super(rawParameter, ID, StringType.A, 1, 5);
	}

	public SPE_GCXOPT(String flags) {
		super(ID, StringType.A, -1, flags);
		checkValueLength(flags, 1, 5);
	}

	public String getStrFlags() {
		return toString();
	}
}
