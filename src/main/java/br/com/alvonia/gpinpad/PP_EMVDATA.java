/*
 * Builds the raw data parameter with id 0x8054, passing length bounds 0 and 512 to
 * RawDataParameter.
 */
package br.com.alvonia.gpinpad;

/**
 * PP_EMVDATA: EMV data returned.
 */
public final class PP_EMVDATA extends Parameter.RawDataParameter {
	static final int ID = 0x8054;
	static final Parameter.Factory FACTORY = raw -> new PP_EMVDATA(raw);

	PP_EMVDATA(Parameter rawParameter) {
		super(ID, rawParameter, 0, 512);
	}
}
