/*
 * Builds the string parameter with id 0x8060 from a raw one, passing type N and length bounds 0
 * and 2.
 */
package br.com.alvonia.gpinpad;

/**
 * PP_DEVTYPE: type of the contactless device.
 */
public final class PP_DEVTYPE extends Parameter.StringParameter {
	static final int ID = 0x8060;
	static final Parameter.Factory FACTORY = raw -> new PP_DEVTYPE(raw);

	PP_DEVTYPE(Parameter rawParameter) {
		super(rawParameter, ID, StringType.N, 0, 2);
	}
}
