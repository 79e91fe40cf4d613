/*
 * Builds the string parameter with id 0x8003, passing type A and length bounds 0 and 19.
 */
package br.com.alvonia.gpinpad;

/**
 * PP_MODEL: model.
 */
public final class PP_MODEL extends Parameter.StringParameter {
	static final int ID = 0x8003;
	static final Parameter.Factory FACTORY = raw -> new PP_MODEL(raw);

	PP_MODEL(Parameter rawParameter) {
		super(rawParameter, ID, StringType.A, 0, 19);
	}
}
