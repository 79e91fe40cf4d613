package br.com.alvonia.gpinpad;

/**
 * PP_KSNDESPnn: KSN of DES PIN DUKPT key nn.
 */
public final class PP_KSNDESPnn extends Parameter.KsnRangedParameter {
	static final int BASE_ID = 0x9000;
	static final Parameter.Factory FACTORY = raw -> new PP_KSNDESPnn(raw);

	PP_KSNDESPnn(Parameter rawParameter) {
		// BASE_ID is handed on to KsnRangedParameter, which checks the id.
		super(BASE_ID, rawParameter);
	}
}
