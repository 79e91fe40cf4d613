/*
 * Builds the raw data parameter with id 0x8044, passing length bounds 0 and 128.
 */
package br.com.alvonia.gpinpad;

/**
 * PP_TRACK1: track 1, encrypted.
 */
public final class PP_TRACK1 extends Parameter.RawDataParameter {
	static final int ID = 0x8044;
	static final Parameter.Factory FACTORY = raw -> new PP_TRACK1(raw);

	PP_TRACK1(Parameter rawParameter) {
		super(ID, rawParameter, 0, 128);
	}
}
