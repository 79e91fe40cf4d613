package br.com.alvonia.gpinpad;

/**
 * PP_KSNTDESDnn: KSN of TDES data DUKPT key nn.
 */
public final class PP_KSNTDESDnn extends Parameter.KsnRangedParameter {
	static final int BASE_ID = 0x9200;
	static final Parameter.Factory FACTORY = raw -> new PP_KSNTDESDnn(raw);

	PP_KSNTDESDnn(Parameter rawParameter) {
		// BASE_ID is handed on to KsnRangedParameter, which checks the id.
		super(BASE_ID, rawParameter);
	}
}
