/*
 * Builds the string parameter with id 0x8022, passing type N and length bounds 0 and 10.
 */
package br.com.alvonia.gpinpad;

/**
 * PP_MFSUP: multimedia file types supported.
 */
public final class PP_MFSUP extends Parameter.StringParameter {
	static final int ID = 0x8022;
	static final Parameter.Factory FACTORY = raw -> new PP_MFSUP(raw);

	PP_MFSUP(Parameter rawParameter) {
		super(rawParameter, ID, StringType.N, 0, 10);
	}
}
