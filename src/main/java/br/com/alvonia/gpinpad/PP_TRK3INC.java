/*
 * Builds the string parameter with id 0x8043, passing type A and length bounds 0 and 104.
 */
package br.com.alvonia.gpinpad;

/**
 * PP_TRK3INC: track 3, incomplete (CEX).
 */
public final class PP_TRK3INC extends Parameter.StringParameter {
	static final int ID = 0x8043;
	static final Parameter.Factory FACTORY = raw -> new PP_TRK3INC(raw);

	PP_TRK3INC(Parameter rawParameter) {
		super(rawParameter, ID, StringType.A, 0, 104);
	}
}
