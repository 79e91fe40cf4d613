/*
 * Builds the string parameter with id 0x8015 from a raw one, passing type A and length bounds 0
 * and 20.
 */
package br.com.alvonia.gpinpad;

/**
 * PP_DPCTLSVER: Discover contactless kernel version.
 */
public final class PP_DPCTLSVER extends Parameter.StringParameter {
	static final int ID = 0x8015;
	static final Parameter.Factory FACTORY = raw -> new PP_DPCTLSVER(raw);

	PP_DPCTLSVER(Parameter rawParameter) {
		super(rawParameter, ID, StringType.A, 0, 20);
	}
}
