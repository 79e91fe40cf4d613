/*
 * Builds the string parameter with id 0x8062, passing type N and length bounds 0 and 10.
 */
package br.com.alvonia.gpinpad;

/**
 * PP_TLRMEM: free memory for tables.
 */
public final class PP_TLRMEM extends Parameter.StringParameter {
	static final int ID = 0x8062;
	static final Parameter.Factory FACTORY = raw -> new PP_TLRMEM(raw);

	PP_TLRMEM(Parameter rawParameter) {
		super(rawParameter, ID, StringType.N, 0, 10);
	}
}
