/*
 * Builds the string parameter with id 0x8012 from a raw one, passing type A and length bounds 0
 * and 20.
 */
package br.com.alvonia.gpinpad;

/**
 * PP_MCTLSVER: Mastercard contactless kernel version.
 */
public final class PP_MCTLSVER extends Parameter.StringParameter {
	static final int ID = 0x8012;
	static final Parameter.Factory FACTORY = raw -> new PP_MCTLSVER(raw);

	PP_MCTLSVER(Parameter rawParameter) {
		super(rawParameter, ID, StringType.A, 0, 20);
	}
}
