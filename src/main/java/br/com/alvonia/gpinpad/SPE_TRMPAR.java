/*
 * Packs four risk values into the fixed ten-byte data of parameter 26. In order, these are a
 * four-byte floor limit, a one-byte target percentage, a four-byte threshold and a one-byte
 * maximum percentage. The parsing constructor checks the length and reads the values back in the
 * same order. The public constructor checks ranges and writes them. toString is the only member
 * that exposes the values.
 */
package br.com.alvonia.gpinpad;

/**
 * SPE_TRMPAR: terminal risk parameters: floor limit (X4), target % (X1), threshold (X4), max target % (X1).
 */
public final class SPE_TRMPAR extends Parameter {
	static final int ID = 26;
	static final Parameter.Factory FACTORY = raw -> new SPE_TRMPAR(raw);
	/**
	 * 4 + 1 + 4 + 1 bytes.
	 */
	static final int LENGTH = 10;

	private final long terminalFloorLimit;
	private final int targetPercentageBRS;
	private final long thresholdBRS;
	private final int maxTargetPercentageBRS;

	SPE_TRMPAR(Parameter rawParameter) {
		super(ID, rawParameter);
		final AbecsBuffer data = getParamData();
		// Any size other than exactly ten bytes is rejected before reading.
		if (data.availableRead() != LENGTH) {
			throw new ProtocolException("Invalid data length: %d (expected: %d)", data.availableRead(), LENGTH);
		}
		final Buffer.State state = data.mark();
		try {
			// The read order must match the write order in the public constructor, or values land
			// in the wrong fields.
			terminalFloorLimit = data.readX(4).longValue();
			targetPercentageBRS = data.readX(1).intValue();
			thresholdBRS = data.readX(4).longValue();
			maxTargetPercentageBRS = data.readX(1).intValue();
		} finally {
			data.reset(state);
		}
	}

	/**
	 * @param terminalFloorLimit floor limit in cents
	 * @param targetPercentageBRS target percentage of biased random selection (0-99)
	 * @param thresholdBRS threshold of biased random selection in cents
	 * @param maxTargetPercentageBRS maximum target percentage (0-99)
	 */
	public SPE_TRMPAR(long terminalFloorLimit, int targetPercentageBRS, long thresholdBRS, int maxTargetPercentageBRS) {
		super(ID, LENGTH);
		// Amounts must fit four unsigned bytes, 0 to 0xFFFFFFFF, so at most 4294967295 cents; long
		// is used because int cannot hold the upper half.
		if (terminalFloorLimit < 0 || terminalFloorLimit > 0xFFFFFFFFL || thresholdBRS < 0 || thresholdBRS > 0xFFFFFFFFL) {
			throw new IllegalArgumentException("Invalid amount");
		}
		// Both percentages are limited to 0 to 99, though a byte could hold up to 255.
		if (targetPercentageBRS < 0 || targetPercentageBRS > 99 || maxTargetPercentageBRS < 0 || maxTargetPercentageBRS > 99) {
			throw new IllegalArgumentException("Invalid percentage");
		}
		this.terminalFloorLimit = terminalFloorLimit;
		this.targetPercentageBRS = targetPercentageBRS;
		this.thresholdBRS = thresholdBRS;
		this.maxTargetPercentageBRS = maxTargetPercentageBRS;
		// Write order defines the layout that the parsing constructor reads back.
		getParamData().writeX(4, terminalFloorLimit);
		getParamData().writeX(1, targetPercentageBRS);
		getParamData().writeX(4, thresholdBRS);
		getParamData().writeX(1, maxTargetPercentageBRS);
	}

	@Override
	public String toString() {
		return String.format("{ floorLimit: %d, targetPercentageBRS: %d, thresholdBRS: %d, maxTargetPercentageBRS: %d }",
				terminalFloorLimit, targetPercentageBRS, thresholdBRS, maxTargetPercentageBRS);
	}
}
