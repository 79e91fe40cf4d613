/*
 * Raw byte parameter 0x0005 holding EMV TLV data, built from received data, bytes or hex, and
 * passing the base class the limits 0 and 512.
 */
package br.com.alvonia.gpinpad;

/**
 * SPE_EMVDATA: EMV data objects (TLV).
 */
public final class SPE_EMVDATA extends Parameter.RawDataParameter {
	static final int ID = 0x0005;
	static final Parameter.Factory FACTORY = raw -> new SPE_EMVDATA(raw);

	SPE_EMVDATA(Parameter rawParameter) {
		super(ID, rawParameter, 0, 512);
	}

	public SPE_EMVDATA(byte[] data) {
		super(ID, data, 0, 512);
	}

	public SPE_EMVDATA(String hexData) {
		super(ID, hexData, 0, 512);
	}
}
