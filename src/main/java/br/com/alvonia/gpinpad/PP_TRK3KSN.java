/*
 * Builds the KSN parameter with id 0x8049 from a raw parameter through KsnParameter.
 */
package br.com.alvonia.gpinpad;

/**
 * PP_TRK3KSN: KSN of track 3.
 */
public final class PP_TRK3KSN extends Parameter.KsnParameter {
	static final int ID = 0x8049;
	static final Parameter.Factory FACTORY = raw -> new PP_TRK3KSN(raw);

	PP_TRK3KSN(Parameter rawParameter) {
		super(ID, rawParameter);
	}
}
