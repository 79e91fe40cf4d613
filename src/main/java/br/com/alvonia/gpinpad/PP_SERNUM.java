/*
 * Builds the string parameter with id 0x8001, passing type A and length bounds 0 and 20.
 */
package br.com.alvonia.gpinpad;

/**
 * PP_SERNUM: serial number.
 */
public final class PP_SERNUM extends Parameter.StringParameter {
	static final int ID = 0x8001;
	static final Parameter.Factory FACTORY = raw -> new PP_SERNUM(raw);

	PP_SERNUM(Parameter rawParameter) {
		super(rawParameter, ID, StringType.A, 0, 20);
	}
}
