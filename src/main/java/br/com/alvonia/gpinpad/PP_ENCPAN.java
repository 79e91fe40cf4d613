/*
 * Builds the raw data parameter with id 0x804a, passing length bounds 0 and 32.
 */
package br.com.alvonia.gpinpad;

/**
 * PP_ENCPAN: encrypted PAN.
 */
public final class PP_ENCPAN extends Parameter.RawDataParameter {
	static final int ID = 0x804a;
	static final Parameter.Factory FACTORY = raw -> new PP_ENCPAN(raw);

	PP_ENCPAN(Parameter rawParameter) {
		super(ID, rawParameter, 0, 32);
	}
}
