/*
 * Builds the raw data parameter with id 0x8045, passing length bounds 0 and 64.
 */
package br.com.alvonia.gpinpad;

/**
 * PP_TRACK2: track 2, encrypted.
 */
public final class PP_TRACK2 extends Parameter.RawDataParameter {
	static final int ID = 0x8045;
	static final Parameter.Factory FACTORY = raw -> new PP_TRACK2(raw);

	PP_TRACK2(Parameter rawParameter) {
		super(ID, rawParameter, 0, 64);
	}
}
