/*
 * Builds the string parameter with id 0x8010, passing type A and length bounds 0 and 20.
 */
package br.com.alvonia.gpinpad;

/**
 * PP_KRNLVER: EMV kernel version.
 */
public final class PP_KRNLVER extends Parameter.StringParameter {
	static final int ID = 0x8010;
	static final Parameter.Factory FACTORY = raw -> new PP_KRNLVER(raw);

	PP_KRNLVER(Parameter rawParameter) {
		super(rawParameter, ID, StringType.A, 0, 20);
	}
}
