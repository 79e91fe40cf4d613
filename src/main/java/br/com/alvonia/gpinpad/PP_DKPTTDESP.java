package br.com.alvonia.gpinpad;

/**
 * PP_DKPTTDESP: map of the TDES PIN DUKPT keys present, one status a slot.
 */
public final class PP_DKPTTDESP extends Parameter.KeyMapParameter {
	static final int ID = 0x8035;
	static final Parameter.Factory FACTORY = raw -> new PP_DKPTTDESP(raw);

	PP_DKPTTDESP(Parameter rawParameter) {
		// Length and layout checks are left to KeyMapParameter.
		super(ID, rawParameter);
	}
}
