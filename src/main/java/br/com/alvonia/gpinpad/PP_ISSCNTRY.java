/*
 * Builds the string parameter with id 0x805c, passing type N and length bounds 0 and 3.
 */
package br.com.alvonia.gpinpad;

/**
 * PP_ISSCNTRY: issuer country code.
 */
public final class PP_ISSCNTRY extends Parameter.StringParameter {
	static final int ID = 0x805c;
	static final Parameter.Factory FACTORY = raw -> new PP_ISSCNTRY(raw);

	PP_ISSCNTRY(Parameter rawParameter) {
		super(rawParameter, ID, StringType.N, 0, 3);
	}
}
