package br.com.alvonia.gpinpad;

/**
 * PP_MKTDESD: map of the TDES data master keys present, one status a slot.
 */
public final class PP_MKTDESD extends Parameter.KeyMapParameter {
	static final int ID = 0x8033;
	static final Parameter.Factory FACTORY = raw -> new PP_MKTDESD(raw);

	PP_MKTDESD(Parameter rawParameter) {
		// Length and layout checks are left to KeyMapParameter.
		super(ID, rawParameter);
	}
}
