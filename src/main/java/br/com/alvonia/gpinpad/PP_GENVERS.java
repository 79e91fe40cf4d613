package br.com.alvonia.gpinpad;

/**
 * PP_GENVERS: generic application version.
 */
public final class PP_GENVERS extends Parameter.StringParameter {
	/**
	 * Builds the string parameter with id 0x800a from a raw one, passing type A with both bounds
	 * 16.
	 */
	static final int ID = 0x800a;
	static final Parameter.Factory FACTORY = raw -> new PP_GENVERS(raw);

	PP_GENVERS(Parameter rawParameter) {
		super(rawParameter, ID, StringType.A, 16, 16);
	}
}
