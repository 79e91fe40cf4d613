package br.com.alvonia.gpinpad;

/**
 * PP_MKDESP: map of the DES PIN master keys present, one status a slot.
 */
public final class PP_MKDESP extends Parameter.KeyMapParameter {
	static final int ID = 0x8030;
	static final Parameter.Factory FACTORY = raw -> new PP_MKDESP(raw);

	PP_MKDESP(Parameter rawParameter) {
		// Length and layout checks are left to KeyMapParameter.
		super(ID, rawParameter);
	}
}
