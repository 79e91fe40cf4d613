/*
 * Builds the string parameter with id 0x8056, passing type N and length bounds 0 and 6.
 */
package br.com.alvonia.gpinpad;

/**
 * PP_GOXRES: result of GOX.
 */
public final class PP_GOXRES extends Parameter.StringParameter {
	static final int ID = 0x8056;
	static final Parameter.Factory FACTORY = raw -> new PP_GOXRES(raw);

	PP_GOXRES(Parameter rawParameter) {
		super(rawParameter, ID, StringType.N, 0, 6);
	}
}
