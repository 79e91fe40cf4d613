package br.com.alvonia.gpinpad;

/**
 * PP_DKPTTDESD: map of the TDES data DUKPT keys present, one status a slot.
 */
public final class PP_DKPTTDESD extends Parameter.KeyMapParameter {
	static final int ID = 0x8036;
	static final Parameter.Factory FACTORY = raw -> new PP_DKPTTDESD(raw);

	PP_DKPTTDESD(Parameter rawParameter) {
		// Length and layout checks are left to KeyMapParameter.
		super(ID, rawParameter);
	}
}
