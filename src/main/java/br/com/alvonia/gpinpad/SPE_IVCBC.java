/*
 * Raw byte parameter 0x001d holding a CBC initialisation vector, built from received data, bytes
 * or hex, and passing the base class the limits 8 and 16.
 */
package br.com.alvonia.gpinpad;

/**
 * SPE_IVCBC: initialisation vector for CBC mode.
 */
public final class SPE_IVCBC extends Parameter.RawDataParameter {
	static final int ID = 0x001d;
	static final Parameter.Factory FACTORY = raw -> new SPE_IVCBC(raw);

	SPE_IVCBC(Parameter rawParameter) {
		super(ID, rawParameter, 8, 16);
	}

	public SPE_IVCBC(byte[] data) {
		super(ID, data, 8, 16);
	}

	public SPE_IVCBC(String hexData) {
		super(ID, hexData, 8, 16);
	}
}
