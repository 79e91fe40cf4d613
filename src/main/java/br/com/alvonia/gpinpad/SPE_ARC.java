/*
 * Holds the two-character response code as parameter 0x001c; both the parsing and the building
 * path require exactly two characters of type A.
 */
package br.com.alvonia.gpinpad;

/**
 * SPE_ARC: authorisation response code sent by the host (A2).
 */
public final class SPE_ARC extends Parameter.StringParameter {
	static final int ID = 0x001c;
	static final Parameter.Factory FACTORY = raw -> new SPE_ARC(raw);

	SPE_ARC(Parameter rawParameter) {
		super(rawParameter, ID, StringType.A, 2, 2);
	}

	public SPE_ARC(String arc) {
		super(ID, StringType.A, 2, arc);
		checkValueLength(arc, 2, 2);
	}

	public String getARC() {
		return toString();
	}
}
