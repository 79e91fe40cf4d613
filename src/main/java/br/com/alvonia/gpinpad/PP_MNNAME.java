/*
 * Builds the string parameter with id 0x8004, passing type A and length bounds 0 and 20.
 */
package br.com.alvonia.gpinpad;

/**
 * PP_MNNAME: manufacturer name.
 */
public final class PP_MNNAME extends Parameter.StringParameter {
	static final int ID = 0x8004;
	static final Parameter.Factory FACTORY = raw -> new PP_MNNAME(raw);

	PP_MNNAME(Parameter rawParameter) {
		super(rawParameter, ID, StringType.A, 0, 20);
	}
}
