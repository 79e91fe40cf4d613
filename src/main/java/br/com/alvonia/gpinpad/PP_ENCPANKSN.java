package br.com.alvonia.gpinpad;

/**
 * PP_ENCPANKSN: KSN of the encrypted PAN.
 */
public final class PP_ENCPANKSN extends Parameter.KsnParameter {
	static final int ID = 0x804b;
	static final Parameter.Factory FACTORY = raw -> new PP_ENCPANKSN(raw);

	PP_ENCPANKSN(Parameter rawParameter) {
		// Length and format checks are left to KsnParameter.
		super(ID, rawParameter);
	}
}
