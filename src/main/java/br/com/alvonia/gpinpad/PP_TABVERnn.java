/*
 * Decodes a ranged parameter based at 0x9300 whose data must be exactly 10 type-A characters, kept
 * as tabVer; toString pairs that text with getIndex().
 */
package br.com.alvonia.gpinpad;

/**
 * PP_TABVERnn: version (A10) of the tables of acquirer nn.
 */
public final class PP_TABVERnn extends Parameter.RangedParameter {
	static final int BASE_ID = 0x9300;
	static final Parameter.Factory FACTORY = raw -> new PP_TABVERnn(raw);

	private final String tabVer;

	PP_TABVERnn(Parameter rawParameter) {
		super(BASE_ID, rawParameter);
		final AbecsBuffer data = getParamData();
		if (data.availableRead() != 10) {
			throw new ProtocolException("Invalid data length: %d (expected: 10)", data.availableRead());
		}
		// Mark and reset leave the parameter data unread after the version text is copied out.
		final Buffer.State state = data.mark();
		try {
			this.tabVer = data.readA(10);
		} finally {
			data.reset(state);
		}
	}

	public String getTabVer() {
		return tabVer;
	}

	@Override
	public String toString() {
		return String.format("index: %d, version: %s", getIndex(), tabVer);
	}
}
