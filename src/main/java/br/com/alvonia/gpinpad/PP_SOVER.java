/*
 * Builds the string parameter with id 0x8006, passing type A and length bounds 0 and 20.
 */
package br.com.alvonia.gpinpad;

/**
 * PP_SOVER: operating system version.
 */
public final class PP_SOVER extends Parameter.StringParameter {
	static final int ID = 0x8006;
	static final Parameter.Factory FACTORY = raw -> new PP_SOVER(raw);

	PP_SOVER(Parameter rawParameter) {
		super(rawParameter, ID, StringType.A, 0, 20);
	}
}
