/*
 * Builds the string parameter with id 0x805d, passing type N and length bounds 0 and 6.
 */
package br.com.alvonia.gpinpad;

/**
 * PP_CARDEXP: card expiry (YYMMDD).
 */
public final class PP_CARDEXP extends Parameter.StringParameter {
	static final int ID = 0x805d;
	static final Parameter.Factory FACTORY = raw -> new PP_CARDEXP(raw);

	PP_CARDEXP(Parameter rawParameter) {
		super(rawParameter, ID, StringType.N, 0, 6);
	}
}
