/*
 * Builds the string parameter with id 0x8014, passing type A and length bounds 0 and 20.
 */
package br.com.alvonia.gpinpad;

/**
 * PP_AECTLSVER: Amex contactless kernel version.
 */
public final class PP_AECTLSVER extends Parameter.StringParameter {
	static final int ID = 0x8014;
	static final Parameter.Factory FACTORY = raw -> new PP_AECTLSVER(raw);

	PP_AECTLSVER(Parameter rawParameter) {
		super(rawParameter, ID, StringType.A, 0, 20);
	}
}
