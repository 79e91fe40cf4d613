package br.com.alvonia.gpinpad;

/**
 * PP_EVENT: the event that ended CEX (N2).
 */
public final class PP_EVENT extends Parameter {
	static final int ID = 0x8040;
	static final Parameter.Factory FACTORY = raw -> new PP_EVENT(raw);

	/** Events that end CEX (N2). */
	public enum Type {
		KEY_OK(0),
		KEY_F1(4),
		KEY_F2(5),
		KEY_F3(6),
		KEY_F4(7),
		KEY_CLEAR(8),
		KEY_CANCEL(13),
		MAG_CARD(90),
		ICC_INSERTED(91),
		ICC_REMOVED(92),
		CTLS_CARD(93);

		final int code;

		Type(int code) {
			this.code = code;
		}

		static Type getInstance(int code) {
			for (Type t : values()) {
				if (t.code == code) {
					return t;
				}
			}
			// An unknown code gives null. The raw code is still kept in the parameter.
			return null;
		}
	}

	private final int code;

	PP_EVENT(Parameter rawParameter) {
		super(ID, rawParameter);
		final AbecsBuffer data = getParamData();
		if (data.availableRead() != 2) {
			throw new ProtocolException("Invalid data length: %d (expected: 2)", data.availableRead());
		}
		final Buffer.State state = data.mark();
		try {
			// Mark and reset leave the two digits unread for later readers.
			this.code = data.readN(2).intValue();
		} finally {
			data.reset(state);
		}
	}

	/** @return the event, or null for a code this version does not know */
	public Type getType() {
		return Type.getInstance(code);
	}

	@Override
	public String toString() {
		Type t = getType();
		// Code 93 prints "93 (CTLS_CARD)". An unknown code such as 3 prints just "03".
		return String.format("%02d%s", code, t == null ? "" : " (" + t.name() + ")");
	}
}
