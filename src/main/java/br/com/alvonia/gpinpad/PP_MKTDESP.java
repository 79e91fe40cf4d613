package br.com.alvonia.gpinpad;

/**
 * PP_MKTDESP: map of the TDES PIN master keys present, one status a slot.
 */
public final class PP_MKTDESP extends Parameter.KeyMapParameter {
	static final int ID = 0x8032;
	static final Parameter.Factory FACTORY = raw -> new PP_MKTDESP(raw);

	PP_MKTDESP(Parameter rawParameter) {
		// Length and layout checks are left to KeyMapParameter.
		super(ID, rawParameter);
	}
}
