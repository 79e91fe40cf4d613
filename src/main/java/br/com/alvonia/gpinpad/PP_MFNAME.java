/*
 * Builds the string parameter with id 0x805e, passing type A and length bounds 0 and 8.
 */
package br.com.alvonia.gpinpad;

/**
 * PP_MFNAME: name of a multimedia file.
 */
public final class PP_MFNAME extends Parameter.StringParameter {
	static final int ID = 0x805e;
	static final Parameter.Factory FACTORY = raw -> new PP_MFNAME(raw);

	PP_MFNAME(Parameter rawParameter) {
		super(rawParameter, ID, StringType.A, 0, 8);
	}
}
