/*
 * Builds the string parameter with id 0x8009, passing type A with both bounds 16.
 */
package br.com.alvonia.gpinpad;

/**
 * PP_APPVERS: ABECS application version.
 */
public final class PP_APPVERS extends Parameter.StringParameter {
	static final int ID = 0x8009;
	static final Parameter.Factory FACTORY = raw -> new PP_APPVERS(raw);

	PP_APPVERS(Parameter rawParameter) {
		super(rawParameter, ID, StringType.A, 16, 16);
	}
}
