/*
 * Holds one menu option, parameter 0x0020, as a type S string that can only be made from received
 * data.
 */
package br.com.alvonia.gpinpad;

/**
 * SPE_MNUOPT: one option of a menu.
 */
public final class SPE_MNUOPT extends Parameter.StringParameter {
	static final int ID = 0x0020;
	static final Parameter.Factory FACTORY = raw -> new SPE_MNUOPT(raw);

	SPE_MNUOPT(Parameter rawParameter) {
		super(rawParameter, ID, StringType.S, 1, 24);
	}
}
