/*
 * Holds parameter 0x001e as a type A string; the building constructor passes -1 and then checks
 * for 1 to 8 characters itself.
 */
package br.com.alvonia.gpinpad;

/**
 * SPE_MFNAME: name of a multimedia file.
 */
public final class SPE_MFNAME extends Parameter.StringParameter {
	static final int ID = 0x001e;
	static final Parameter.Factory FACTORY = raw -> new SPE_MFNAME(raw);

	SPE_MFNAME(Parameter rawParameter) {
		super(rawParameter, ID, StringType.A, 1, 8);
	}

	public SPE_MFNAME(String value) {
		super(ID, StringType.A, -1, value);
		checkValueLength(value, 1, 8);
	}
}
