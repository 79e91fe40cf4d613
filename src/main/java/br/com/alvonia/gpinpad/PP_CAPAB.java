/*
 * Builds the string parameter with id 0x8005, passing type N with both bounds 10.
 */
package br.com.alvonia.gpinpad;

/**
 * PP_CAPAB: capabilities.
 */
public final class PP_CAPAB extends Parameter.StringParameter {
	static final int ID = 0x8005;
	static final Parameter.Factory FACTORY = raw -> new PP_CAPAB(raw);

	PP_CAPAB(Parameter rawParameter) {
		super(rawParameter, ID, StringType.N, 10, 10);
	}
}
