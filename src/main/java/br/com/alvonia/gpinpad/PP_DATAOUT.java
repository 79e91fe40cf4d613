/*
 * Builds the raw data parameter with id 0x804e, passing length bounds 0 and 256 to
 * RawDataParameter.
 */
package br.com.alvonia.gpinpad;

/**
 * PP_DATAOUT: encrypted data (EBX).
 */
public final class PP_DATAOUT extends Parameter.RawDataParameter {
	static final int ID = 0x804e;
	static final Parameter.Factory FACTORY = raw -> new PP_DATAOUT(raw);

	PP_DATAOUT(Parameter rawParameter) {
		super(ID, rawParameter, 0, 256);
	}
}
