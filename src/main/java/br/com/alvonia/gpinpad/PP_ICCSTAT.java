/*
 * Builds the string parameter with id 0x8050, passing type N with both length bounds 1.
 */
package br.com.alvonia.gpinpad;

/**
 * PP_ICCSTAT: chip status.
 */
public final class PP_ICCSTAT extends Parameter.StringParameter {
	static final int ID = 0x8050;
	static final Parameter.Factory FACTORY = raw -> new PP_ICCSTAT(raw);

	PP_ICCSTAT(Parameter rawParameter) {
		super(rawParameter, ID, StringType.N, 1, 1);
	}
}
