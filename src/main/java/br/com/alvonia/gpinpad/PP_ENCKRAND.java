package br.com.alvonia.gpinpad;

/**
 * PP_ENCKRAND: random key encrypted by the public key.
 */
public final class PP_ENCKRAND extends Parameter.RawDataParameter {
	static final int ID = 0x8063;
	static final Parameter.Factory FACTORY = raw -> new PP_ENCKRAND(raw);

	PP_ENCKRAND(Parameter rawParameter) {
		// Raw data, from 0 to 256 bytes long.
		super(ID, rawParameter, 0, 256);
	}
}
