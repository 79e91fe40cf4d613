/*
 * Builds the string parameter with id 0x8013 from a raw one, passing type A and length bounds 0
 * and 20.
 */
package br.com.alvonia.gpinpad;

/**
 * PP_VCTLSVER: Visa contactless kernel version.
 */
public final class PP_VCTLSVER extends Parameter.StringParameter {
	static final int ID = 0x8013;
	static final Parameter.Factory FACTORY = raw -> new PP_VCTLSVER(raw);

	PP_VCTLSVER(Parameter rawParameter) {
		super(rawParameter, ID, StringType.A, 0, 20);
	}
}
