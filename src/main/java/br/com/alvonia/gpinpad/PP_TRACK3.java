/*
 * Builds the raw data parameter with id 0x8046, passing length bounds 0 and 128.
 */
package br.com.alvonia.gpinpad;

/**
 * PP_TRACK3: track 3, encrypted.
 */
public final class PP_TRACK3 extends Parameter.RawDataParameter {
	static final int ID = 0x8046;
	static final Parameter.Factory FACTORY = raw -> new PP_TRACK3(raw);

	PP_TRACK3(Parameter rawParameter) {
		super(ID, rawParameter, 0, 128);
	}
}
