/*
 * Builds the string parameter with id 0x8042, passing type A and length bounds 0 and 37.
 */
package br.com.alvonia.gpinpad;

/**
 * PP_TRK2INC: track 2, incomplete (CEX).
 */
public final class PP_TRK2INC extends Parameter.StringParameter {
	static final int ID = 0x8042;
	static final Parameter.Factory FACTORY = raw -> new PP_TRK2INC(raw);

	PP_TRK2INC(Parameter rawParameter) {
		super(rawParameter, ID, StringType.A, 0, 37);
	}
}
