/*
 * Holds parameter 0x001f as a type A string; the building constructor passes -1 to the base and
 * then checks for 1 to 100 characters itself.
 */
package br.com.alvonia.gpinpad;

/**
 * SPE_MFINFO: information about a multimedia file.
 */
public final class SPE_MFINFO extends Parameter.StringParameter {
	static final int ID = 0x001f;
	static final Parameter.Factory FACTORY = raw -> new SPE_MFINFO(raw);

	SPE_MFINFO(Parameter rawParameter) {
		super(rawParameter, ID, StringType.A, 1, 100);
	}

	public SPE_MFINFO(String value) {
		super(ID, StringType.A, -1, value);
		checkValueLength(value, 1, 100);
	}
}
