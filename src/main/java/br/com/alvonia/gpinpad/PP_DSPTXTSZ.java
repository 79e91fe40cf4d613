package br.com.alvonia.gpinpad;

/**
 * PP_DSPTXTSZ: text display size (rows and columns).
 */
public final class PP_DSPTXTSZ extends Parameter.StringParameter {
	static final int ID = 0x8020;
	static final Parameter.Factory FACTORY = raw -> new PP_DSPTXTSZ(raw);

	PP_DSPTXTSZ(Parameter rawParameter) {
		// Type N string, from 0 to 10 characters long.
		super(rawParameter, ID, StringType.N, 0, 10);
	}
}
