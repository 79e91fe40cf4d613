/*
 * Builds the string parameter with id 0x8053, passing type N and length bounds 0 and 2.
 */
package br.com.alvonia.gpinpad;

/**
 * PP_PANSEQNO: PAN sequence number.
 */
public final class PP_PANSEQNO extends Parameter.StringParameter {
	static final int ID = 0x8053;
	static final Parameter.Factory FACTORY = raw -> new PP_PANSEQNO(raw);

	PP_PANSEQNO(Parameter rawParameter) {
		super(rawParameter, ID, StringType.N, 0, 2);
	}
}
