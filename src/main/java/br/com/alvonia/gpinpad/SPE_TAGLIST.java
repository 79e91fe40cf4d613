/*
 * Raw byte parameter 0x0004 holding EMV tags to return, built from received data, bytes or hex,
 * and passing the base class the limits 0 and 256.
 */
package br.com.alvonia.gpinpad;

/**
 * SPE_TAGLIST: list of EMV tags to return.
 */
public final class SPE_TAGLIST extends Parameter.RawDataParameter {
	static final int ID = 0x0004;
	static final Parameter.Factory FACTORY = raw -> new SPE_TAGLIST(raw);

	SPE_TAGLIST(Parameter rawParameter) {
		super(ID, rawParameter, 0, 256);
	}

	public SPE_TAGLIST(byte[] data) {
		super(ID, data, 0, 256);
	}

	public SPE_TAGLIST(String hexData) {
		super(ID, hexData, 0, 256);
	}
}
