/*
 * Decodes and encodes the one-byte code of parameter 2, which names how the PIN block is
 * encrypted. Method maps each code to a key scheme and a working key size. Parsing looks the byte
 * up and rejects unknown codes or a length other than one; building writes the chosen Method's
 * code.
 */
package br.com.alvonia.gpinpad;

/**
 * SPE_MTHDPIN: how the PIN block is encrypted (X1).
 */
public final class SPE_MTHDPIN extends Parameter {
	static final int ID = 2;
	static final Parameter.Factory FACTORY = raw -> new SPE_MTHDPIN(raw);

	public enum MethodType {
		MK_WK,
		DUKPT
	}

	/** Code (X1): high nibble the key scheme, low nibble the algorithm. */
	public enum Method {
		/**
		 * Four codes: 0x10 and 0x11 for MK_WK, and 0x20 and 0x21 for DUKPT.
		 */
		MK_WK_DES(0x10, MethodType.MK_WK, 8),
		MK_WK_TDES(0x11, MethodType.MK_WK, 16),
		DUKPT_DES(0x20, MethodType.DUKPT, null),
		DUKPT_TDES(0x21, MethodType.DUKPT, null);

		final int code;
		final MethodType type;
		/**
		 * 8 or 16 for the MK_WK entries, null for the DUKPT entries.
		 */
		final Integer wkEncSize;

		Method(int code, MethodType type, Integer wkEncSize) {
			this.code = code;
			this.type = type;
			this.wkEncSize = wkEncSize;
		}

		/**
		 * Returns null for a code not listed, e.g. 0x30, so callers must check.
		 */
		static Method getInstance(int code) {
			for (Method m : values()) {
				if (m.code == code) {
					return m;
				}
			}
			return null;
		}
	}

	private final Method method;

	SPE_MTHDPIN(Parameter rawParameter) {
		super(ID, rawParameter);
		// The reset in finally restores the read position, also when the length or code check
		// throws.
		final Buffer.State state = getParamData().mark();
		try {
			if (getParamData().availableRead() != 1) {
				throw new ProtocolException("Invalid data length: %d (expected: 1)", getParamData().availableRead());
			}
			int code = getParamData().readX(1).intValue();
			// E.g. byte 0x21 gives DUKPT_TDES.
			this.method = Method.getInstance(code);
			if (method == null) {
				throw new ProtocolException("Unknown method: 0x%02x", code);
			}
		} finally {
			getParamData().reset(state);
		}
	}

	public SPE_MTHDPIN(Method method) {
		super(ID, 1);
		if (method == null) {
			throw new IllegalArgumentException("Method cannot be null");
		}
		this.method = method;
		getParamData().writeX(1, method.code);
	}

	public Method getMethod() {
		return method;
	}

	@Override
	public String toString() {
		return method.name();
	}
}
