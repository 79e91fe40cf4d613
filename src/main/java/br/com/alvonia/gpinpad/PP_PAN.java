/*
 * Builds the string parameter with id 0x8052, passing type A and length bounds 0 and 19.
 */
package br.com.alvonia.gpinpad;

/**
 * PP_PAN: card number.
 */
public final class PP_PAN extends Parameter.StringParameter {
	static final int ID = 0x8052;
	static final Parameter.Factory FACTORY = raw -> new PP_PAN(raw);

	PP_PAN(Parameter rawParameter) {
		super(rawParameter, ID, StringType.A, 0, 19);
	}
}
