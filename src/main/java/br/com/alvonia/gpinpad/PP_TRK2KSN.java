/*
 * Builds the KSN parameter with id 0x8048 from a raw parameter through KsnParameter.
 */
package br.com.alvonia.gpinpad;

/**
 * PP_TRK2KSN: KSN of track 2.
 */
public final class PP_TRK2KSN extends Parameter.KsnParameter {
	static final int ID = 0x8048;
	static final Parameter.Factory FACTORY = raw -> new PP_TRK2KSN(raw);

	PP_TRK2KSN(Parameter rawParameter) {
		super(ID, rawParameter);
	}
}
