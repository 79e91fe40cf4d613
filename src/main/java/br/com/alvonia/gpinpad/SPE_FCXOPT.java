/*
 * Holds the option flags of parameter 0x0019 as a type A string; the building constructor passes
 * -1 to the base and then checks for 1 to 4 characters itself.
 */
package br.com.alvonia.gpinpad;

/**
 * SPE_FCXOPT: options of FCX (A4).
 */
public final class SPE_FCXOPT extends Parameter.StringParameter {
	static final int ID = 0x0019;
	static final Parameter.Factory FACTORY = raw -> new SPE_FCXOPT(raw);

	SPE_FCXOPT(Parameter rawParameter) {
		super(rawParameter, ID, StringType.A, 1, 4);
	}

	public SPE_FCXOPT(String flags) {
		super(ID, StringType.A, -1, flags);
		checkValueLength(flags, 1, 4);
	}

	public String getStrFlags() {
		return toString();
	}
}
