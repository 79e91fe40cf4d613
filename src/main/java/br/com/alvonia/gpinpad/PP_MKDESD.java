package br.com.alvonia.gpinpad;

/**
 * PP_MKDESD: map of the DES data master keys present, one status a slot.
 */
public final class PP_MKDESD extends Parameter.KeyMapParameter {
	static final int ID = 0x8031;
	static final Parameter.Factory FACTORY = raw -> new PP_MKDESD(raw);

	PP_MKDESD(Parameter rawParameter) {
		// Length and layout checks are left to KeyMapParameter.
		super(ID, rawParameter);
	}
}
