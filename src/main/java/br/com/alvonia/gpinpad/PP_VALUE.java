package br.com.alvonia.gpinpad;

/**
 * PP_VALUE: value typed on the keypad (GCD).
 */
public final class PP_VALUE extends Parameter.StringParameter {
	static final int ID = 0x804d;
	static final Parameter.Factory FACTORY = raw -> new PP_VALUE(raw);

	PP_VALUE(Parameter rawParameter) {
		// Type S string, from 0 to 32 characters long.
		super(rawParameter, ID, StringType.S, 0, 32);
	}
}
