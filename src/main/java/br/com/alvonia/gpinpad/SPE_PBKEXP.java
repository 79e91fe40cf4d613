/*
 * Holds the public exponent of an RSA key as parameter 37. Parsing turns the data bytes into a
 * non-negative BigInteger; building takes the exponent from an RSAPublicKey and writes its
 * unsigned byte form. toString gives uppercase hex.
 */
package br.com.alvonia.gpinpad;

import java.math.BigInteger;
import java.security.interfaces.RSAPublicKey;

/**
 * SPE_PBKEXP: exponent of the RSA public key.
 */
public final class SPE_PBKEXP extends Parameter {
	static final int ID = 37;
	static final Parameter.Factory FACTORY = raw -> new SPE_PBKEXP(raw);

	private final BigInteger value;

	SPE_PBKEXP(Parameter rawParameter) {
		super(ID, rawParameter);
		final Buffer.State state = getParamData().mark();
		try {
			// Signum 1 reads the bytes as an unsigned big-endian magnitude, so a leading byte of
			// 0x80 or above still gives a positive value; e.g. bytes 01 00 01 give 65537.
			this.value = new BigInteger(1, getParamData().readBytes());
		} finally {
			getParamData().reset(state);
		}
	}

	public SPE_PBKEXP(RSAPublicKey publicKey) {
		this(publicKey.getPublicExponent());
	}

	private SPE_PBKEXP(BigInteger value) {
		// The same conversion call is made here to size the data and again below to write it, so
		// the size and the bytes written come from identical arguments.
		super(ID, Utils.toUnsignedByteArray(value, value.bitLength()).length);
		this.value = value;
		getParamData().write(Utils.toUnsignedByteArray(value, value.bitLength()));
	}

	public BigInteger getExponent() {
		return value;
	}

	@Override
	public String toString() {
		return value.toString(16).toUpperCase();
	}
}
