/*
 * Builds the string parameter with id 0x8008 from a raw one, passing type A with both bounds 16.
 */
package br.com.alvonia.gpinpad;

/**
 * PP_MANVERS: manufacturer application version.
 */
public final class PP_MANVERS extends Parameter.StringParameter {
	static final int ID = 0x8008;
	static final Parameter.Factory FACTORY = raw -> new PP_MANVERS(raw);

	PP_MANVERS(Parameter rawParameter) {
		super(rawParameter, ID, StringType.A, 16, 16);
	}
}
