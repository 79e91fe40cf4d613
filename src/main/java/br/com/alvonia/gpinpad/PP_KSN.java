package br.com.alvonia.gpinpad;

/**
 * PP_KSN: KSN of the DUKPT key used.
 */
public final class PP_KSN extends Parameter.KsnParameter {
	static final int ID = 0x804c;
	static final Parameter.Factory FACTORY = raw -> new PP_KSN(raw);

	PP_KSN(Parameter rawParameter) {
		// Length and format checks are left to KsnParameter.
		super(ID, rawParameter);
	}
}
