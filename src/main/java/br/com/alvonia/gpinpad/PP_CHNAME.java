/*
 * Builds the string parameter with id 0x8055, passing type S and length bounds 0 and 26.
 */
package br.com.alvonia.gpinpad;

/**
 * PP_CHNAME: card holder name.
 */
public final class PP_CHNAME extends Parameter.StringParameter {
	static final int ID = 0x8055;
	static final Parameter.Factory FACTORY = raw -> new PP_CHNAME(raw);

	PP_CHNAME(Parameter rawParameter) {
		super(rawParameter, ID, StringType.S, 0, 26);
	}
}
