/*
 * Builds the raw data parameter with id 0x8059, passing length bounds 0 and 256 to
 * RawDataParameter.
 */
package br.com.alvonia.gpinpad;

/**
 * PP_ISRESULTS: issuer script results.
 */
public final class PP_ISRESULTS extends Parameter.RawDataParameter {
	static final int ID = 0x8059;
	static final Parameter.Factory FACTORY = raw -> new PP_ISRESULTS(raw);

	PP_ISRESULTS(Parameter rawParameter) {
		super(ID, rawParameter, 0, 256);
	}
}
