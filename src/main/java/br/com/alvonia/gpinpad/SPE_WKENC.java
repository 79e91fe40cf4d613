package br.com.alvonia.gpinpad;

/**
 * SPE_WKENC: working key encrypted by the master key.
 */
public final class SPE_WKENC extends Parameter.RawDataParameter {
	static final int ID = 10;
	static final Parameter.Factory FACTORY = raw -> new SPE_WKENC(raw);

	SPE_WKENC(Parameter rawParameter) {
		// A working key is accepted only from 8 to 16 bytes, in either constructor.
		super(ID, rawParameter, 8, 16);
	}

	/** @param wkEnc working key already encrypted by the master key */
	public SPE_WKENC(byte[] wkEnc) {
		super(ID, wkEnc, 8, 16);
	}

	/** Encrypts the working key with the master key (DES or TDES by the key length, ECB). */
	public SPE_WKENC(byte[] wk, byte[] mk) {
		this(encrypt(wk, mk));
	}

	private static byte[] encrypt(byte[] wk, byte[] mk) {
		if (wk == null || mk == null) {
			throw new IllegalArgumentException("Keys cannot be null");
		}
		// The cipher is picked by the master key length; an unsupported length gives null.
		DWK.Method method = DWK.Method.forKey(mk);
		if (method == null) {
			throw new IllegalArgumentException("Invalid master key length: " + mk.length);
		}
		// ECB uses no IV: each 8-byte block of the working key is encrypted on its own.
		return method.getCipher(mk).encryptECB(wk);
	}
}
