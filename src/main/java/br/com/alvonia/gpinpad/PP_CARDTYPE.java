/*
 * Builds the string parameter with id 0x804f, passing type N with both bounds 2.
 */
package br.com.alvonia.gpinpad;

/**
 * PP_CARDTYPE: card type.
 */
public final class PP_CARDTYPE extends Parameter.StringParameter {
	static final int ID = 0x804f;
	static final Parameter.Factory FACTORY = raw -> new PP_CARDTYPE(raw);

	PP_CARDTYPE(Parameter rawParameter) {
		super(rawParameter, ID, StringType.N, 2, 2);
	}
}
