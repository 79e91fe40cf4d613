package br.com.alvonia.gpinpad;

/**
 * PP_DKPTDESP: map of the DES PIN DUKPT keys present, one status a slot.
 */
public final class PP_DKPTDESP extends Parameter.KeyMapParameter {
	static final int ID = 0x8034;
	static final Parameter.Factory FACTORY = raw -> new PP_DKPTDESP(raw);

	PP_DKPTDESP(Parameter rawParameter) {
		// Length and layout checks are left to KeyMapParameter.
		super(ID, rawParameter);
	}
}
