/*
 * Raw byte parameter 0x000f holding data to encrypt; it is taken from received data, a byte array
 * or a hex string, and gives the base class the limits 1 and 256.
 */
package br.com.alvonia.gpinpad;

/**
 * SPE_DATAIN: data to be encrypted.
 */
public final class SPE_DATAIN extends Parameter.RawDataParameter {
	static final int ID = 0x000f;
	static final Parameter.Factory FACTORY = raw -> new SPE_DATAIN(raw);

	SPE_DATAIN(Parameter rawParameter) {
		super(ID, rawParameter, 1, 256);
	}

	public SPE_DATAIN(byte[] data) {
		super(ID, data, 1, 256);
	}

	public SPE_DATAIN(String hexData) {
		super(ID, hexData, 1, 256);
	}
}
