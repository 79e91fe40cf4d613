/*
 * Builds the string parameter with id 0x8016 from a raw one, passing type A and length bounds 0
 * and 20.
 */
package br.com.alvonia.gpinpad;

/**
 * PP_PUREVER: PURE contactless kernel version.
 */
public final class PP_PUREVER extends Parameter.StringParameter {
	static final int ID = 0x8016;
	static final Parameter.Factory FACTORY = raw -> new PP_PUREVER(raw);

	PP_PUREVER(Parameter rawParameter) {
		super(rawParameter, ID, StringType.A, 0, 20);
	}
}
