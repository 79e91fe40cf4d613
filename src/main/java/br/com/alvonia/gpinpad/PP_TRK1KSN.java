/*
 * Builds the KSN parameter with id 0x8047 from a raw parameter through KsnParameter.
 */
package br.com.alvonia.gpinpad;

/**
 * PP_TRK1KSN: KSN of track 1.
 */
public final class PP_TRK1KSN extends Parameter.KsnParameter {
	static final int ID = 0x8047;
	static final Parameter.Factory FACTORY = raw -> new PP_TRK1KSN(raw);

	PP_TRK1KSN(Parameter rawParameter) {
		super(ID, rawParameter);
	}
}
