/*
 * Builds the string parameter with id 0x8007, passing type A with both length bounds 4.
 */
package br.com.alvonia.gpinpad;

/**
 * PP_SPECVER: ABECS specification version.
 */
public final class PP_SPECVER extends Parameter.StringParameter {
	static final int ID = 0x8007;
	static final Parameter.Factory FACTORY = raw -> new PP_SPECVER(raw);

	PP_SPECVER(Parameter rawParameter) {
		super(rawParameter, ID, StringType.A, 4, 4);
	}
}
