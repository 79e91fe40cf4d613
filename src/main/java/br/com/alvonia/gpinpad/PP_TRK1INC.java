/*
 * Builds the string parameter with id 0x8041, passing type A and length bounds 0 and 76.
 */
package br.com.alvonia.gpinpad;

/**
 * PP_TRK1INC: track 1, incomplete (CEX).
 */
public final class PP_TRK1INC extends Parameter.StringParameter {
	static final int ID = 0x8041;
	static final Parameter.Factory FACTORY = raw -> new PP_TRK1INC(raw);

	PP_TRK1INC(Parameter rawParameter) {
		super(rawParameter, ID, StringType.A, 0, 76);
	}
}
