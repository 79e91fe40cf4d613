/*
 * Builds the string parameter with id 0x8058, type N and length bounds 0 and 3; getStrFlags
 * returns the same text as toString().
 */
package br.com.alvonia.gpinpad;

/**
 * PP_FCXRES: result flags of FCX.
 */
public final class PP_FCXRES extends Parameter.StringParameter {
	static final int ID = 0x8058;
	static final Parameter.Factory FACTORY = raw -> new PP_FCXRES(raw);

	PP_FCXRES(Parameter rawParameter) {
		super(rawParameter, ID, StringType.N, 0, 3);
	}

	public String getStrFlags() {
		return toString();
	}
}
