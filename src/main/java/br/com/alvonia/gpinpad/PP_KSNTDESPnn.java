package br.com.alvonia.gpinpad;

/**
 * PP_KSNTDESPnn: KSN of TDES PIN DUKPT key nn.
 */
public final class PP_KSNTDESPnn extends Parameter.KsnRangedParameter {
	static final int BASE_ID = 0x9100;
	static final Parameter.Factory FACTORY = raw -> new PP_KSNTDESPnn(raw);

	PP_KSNTDESPnn(Parameter rawParameter) {
		// BASE_ID is handed on to KsnRangedParameter, which checks the id.
		super(BASE_ID, rawParameter);
	}
}
