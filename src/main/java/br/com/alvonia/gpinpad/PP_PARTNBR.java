/*
 * Builds the string parameter with id 0x8002, passing type A and length bounds 0 and 20.
 */
package br.com.alvonia.gpinpad;

/**
 * PP_PARTNBR: part number.
 */
public final class PP_PARTNBR extends Parameter.StringParameter {
	static final int ID = 0x8002;
	static final Parameter.Factory FACTORY = raw -> new PP_PARTNBR(raw);

	PP_PARTNBR(Parameter rawParameter) {
		super(rawParameter, ID, StringType.A, 0, 20);
	}
}
