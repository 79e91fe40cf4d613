/*
 * Builds the raw data parameter with id 0x805a, passing length bounds 0 and 256.
 */
package br.com.alvonia.gpinpad;

/**
 * PP_BIGRAND: random number.
 */
public final class PP_BIGRAND extends Parameter.RawDataParameter {
	static final int ID = 0x805a;
	static final Parameter.Factory FACTORY = raw -> new PP_BIGRAND(raw);

	PP_BIGRAND(Parameter rawParameter) {
		super(ID, rawParameter, 0, 256);
	}
}
