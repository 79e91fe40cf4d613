/*
 * Decodes and encodes the one-byte code of parameter 3. Method maps each code to a key scheme, an
 * encrypted working key size and a cipher mode. Parsing looks the byte up in Method, and building
 * writes the chosen Method's code. An unknown code, or any length other than one byte, is
 * rejected.
 */
package br.com.alvonia.gpinpad;

/**
 * SPE_MTHDDAT: how data are encrypted (X1).
 */
public final class SPE_MTHDDAT extends Parameter {
	static final int ID = 3;
	static final Parameter.Factory FACTORY = raw -> new SPE_MTHDDAT(raw);

	public enum MethodType {
		MK_WK,
		DUKPT,
		KRAND
	}

	/** Code (X1): high nibble the key scheme, low nibble the algorithm and mode. */
	public enum Method {
		/**
		 * The eight constants use codes 0x10 to 0x90. The DUKPT and KRAND entries carry no working
		 * key size, and KRAND_RSA has no block cipher mode either.
		 */
		MK_WK_DES_DAT_ECB(0x10, MethodType.MK_WK, 8, Utils.BlockCipher.Mode.ECB),
		MK_WK_DES_DAT_CBC(0x11, MethodType.MK_WK, 8, Utils.BlockCipher.Mode.CBC),
		MK_WK_TDES_DAT_ECB(0x30, MethodType.MK_WK, 16, Utils.BlockCipher.Mode.ECB),
		MK_WK_TDES_DAT_CBC(0x31, MethodType.MK_WK, 16, Utils.BlockCipher.Mode.CBC),
		DUKPT_TDES_DAT1_ECB(0x50, MethodType.DUKPT, null, Utils.BlockCipher.Mode.ECB),
		DUKPT_TDES_DAT3_ECB(0x70, MethodType.DUKPT, null, Utils.BlockCipher.Mode.ECB),
		DUKPT_TDES_DAT3_CBC(0x71, MethodType.DUKPT, null, Utils.BlockCipher.Mode.CBC),
		KRAND_RSA(0x90, MethodType.KRAND, null, null);

		final int code;
		final MethodType type;
		/**
		 * Null for every entry whose type is not MK_WK; 8 goes with the DES entries and 16 with
		 * the TDES entries.
		 */
		final Integer wkEncSize;
		final Utils.BlockCipher.Mode mode;

		Method(int code, MethodType type, Integer wkEncSize, Utils.BlockCipher.Mode mode) {
			this.code = code;
			this.type = type;
			this.wkEncSize = wkEncSize;
			this.mode = mode;
		}

		/**
		 * Linear scan over values(); a code not listed, e.g. 0x20, gives null instead of an
		 * exception.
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

	SPE_MTHDDAT(Parameter rawParameter) {
		super(ID, rawParameter);
		// The mark is taken before the length check, so the reset in finally also runs when a bad
		// length or an unknown code throws.
		final Buffer.State state = getParamData().mark();
		try {
			if (getParamData().availableRead() != 1) {
				throw new ProtocolException("Invalid data length: %d (expected: 1)", getParamData().availableRead());
			}
			int code = getParamData().readX(1).intValue();
			// E.g. byte 0x31 gives MK_WK_TDES_DAT_CBC.
			this.method = Method.getInstance(code);
			if (method == null) {
				throw new ProtocolException("Unknown method: 0x%02x", code);
			}
		} finally {
			getParamData().reset(state);
		}
	}

	public SPE_MTHDDAT(Method method) {
		// The data is sized for the single code byte before method is checked for null.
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
