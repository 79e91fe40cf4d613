/*
 * Holds the modulus of an RSA public key as parameter 36. Parsing turns the data bytes into a
 * non-negative BigInteger; building takes the modulus from an RSAPublicKey and writes its unsigned
 * byte form. toString gives uppercase hex.
 */
package br.com.alvonia.gpinpad;

import java.math.BigInteger;
import java.security.interfaces.RSAPublicKey;

/**
 * SPE_PBKMOD: modulus of the RSA public key.
 */
public final class SPE_PBKMOD extends Parameter {
	static final int ID = 36;
	static final Parameter.Factory FACTORY = raw -> new SPE_PBKMOD(raw);

	private final BigInteger value;

	SPE_PBKMOD(Parameter rawParameter) {
		super(ID, rawParameter);
		final Buffer.State state = getParamData().mark();
		try {
			// Signum 1 makes the bytes an unsigned big-endian magnitude, so a high first bit does
			// not yield a negative modulus.
			this.value = new BigInteger(1, getParamData().readBytes());
		} finally {
			getParamData().reset(state);
		}
	}

	public SPE_PBKMOD(RSAPublicKey publicKey) {
		this(publicKey.getModulus());
	}

	private SPE_PBKMOD(BigInteger value) {
		// The same conversion call sizes the data here and supplies the bytes below, so the size
		// and the content match.
		super(ID, Utils.toUnsignedByteArray(value, value.bitLength()).length);
		this.value = value;
		getParamData().write(Utils.toUnsignedByteArray(value, value.bitLength()));
	}

	public BigInteger getModulus() {
		return value;
	}

	@Override
	public String toString() {
		return value.toString(16).toUpperCase();
	}
}
