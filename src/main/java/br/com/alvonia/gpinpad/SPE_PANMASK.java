package br.com.alvonia.gpinpad;

/**
 * SPE_PANMASK: digits of the PAN left in clear at the start and at the end (N2 + N2).
 */
public final class SPE_PANMASK extends Parameter {
	static final int ID = 35;
	static final Parameter.Factory FACTORY = raw -> new SPE_PANMASK(raw);

	private final int leftClearDigits;
	private final int rightClearDigits;

	SPE_PANMASK(Parameter rawParameter) {
		super(ID, rawParameter);
		final AbecsBuffer data = getParamData();
		// Two N2 fields, so exactly four characters.
		if (data.availableRead() != 4) {
			throw new ProtocolException("Invalid data length: %d (expected: 4)", data.availableRead());
		}
		final Buffer.State state = data.mark();
		try {
			// Received values are not limited to 16; any two-digit number up to 99 is read.
			leftClearDigits = data.readN(2).intValue();
			rightClearDigits = data.readN(2).intValue();
		} finally {
			data.reset(state);
		}
	}

	/**
	 * @param leftClearDigits digits of the PAN shown at its start (0-16)
	 * @param rightClearDigits digits shown at its end (0-16)
	 */
	public SPE_PANMASK(int leftClearDigits, int rightClearDigits) {
		super(ID, 4);
		// Each side 0-16; the two are not checked against each other.
		if (leftClearDigits < 0 || leftClearDigits > 16) {
			throw new IllegalArgumentException("Invalid left clear digits: " + leftClearDigits);
		}
		if (rightClearDigits < 0 || rightClearDigits > 16) {
			throw new IllegalArgumentException("Invalid right clear digits: " + rightClearDigits);
		}
		this.leftClearDigits = leftClearDigits;
		this.rightClearDigits = rightClearDigits;
		// Left then right, e.g. (6, 4) as "0604", the order parsing expects.
		getParamData().writeN(2, leftClearDigits);
		getParamData().writeN(2, rightClearDigits);
	}

	public int getLeftClearDigits() {
		return leftClearDigits;
	}

	public int getRightClearDigits() {
		return rightClearDigits;
	}

	@Override
	public String toString() {
		return String.format("%02d%02d", leftClearDigits, rightClearDigits);
	}
}
