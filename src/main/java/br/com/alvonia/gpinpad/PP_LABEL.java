/*
 * Builds the string parameter with id 0x805b, passing type S and length bounds 0 and 16.
 */
package br.com.alvonia.gpinpad;

/**
 * PP_LABEL: application label.
 */
public final class PP_LABEL extends Parameter.StringParameter {
	static final int ID = 0x805b;
	static final Parameter.Factory FACTORY = raw -> new PP_LABEL(raw);

	PP_LABEL(Parameter rawParameter) {
		super(rawParameter, ID, StringType.S, 0, 16);
	}
}
