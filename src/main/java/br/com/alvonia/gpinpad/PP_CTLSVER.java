/*
 * Builds the string parameter with id 0x8011, passing type A and length bounds 0 and 20.
 */
package br.com.alvonia.gpinpad;

/**
 * PP_CTLSVER: contactless kernel version.
 */
public final class PP_CTLSVER extends Parameter.StringParameter {
	static final int ID = 0x8011;
	static final Parameter.Factory FACTORY = raw -> new PP_CTLSVER(raw);

	PP_CTLSVER(Parameter rawParameter) {
		super(rawParameter, ID, StringType.A, 0, 20);
	}
}
