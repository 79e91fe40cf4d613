/*
 * Builds the raw data parameter with id 0x8057, passing length bounds 8 and 16.
 */
package br.com.alvonia.gpinpad;

/**
 * PP_PINBLK: encrypted PIN block.
 */
public final class PP_PINBLK extends Parameter.RawDataParameter {
	static final int ID = 0x8057;
	static final Parameter.Factory FACTORY = raw -> new PP_PINBLK(raw);

	PP_PINBLK(Parameter rawParameter) {
		super(ID, rawParameter, 8, 16);
	}
}
