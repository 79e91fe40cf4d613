/*
 * Builds the string parameter with id 0x8021 from a raw one, passing type N and length bounds 0
 * and 10.
 */
package br.com.alvonia.gpinpad;

/**
 * PP_DSPGRSZ: graphic display size (pixels).
 */
public final class PP_DSPGRSZ extends Parameter.StringParameter {
	static final int ID = 0x8021;
	static final Parameter.Factory FACTORY = raw -> new PP_DSPGRSZ(raw);

	PP_DSPGRSZ(Parameter rawParameter) {
		super(rawParameter, ID, StringType.N, 0, 10);
	}
}
