package br.com.alvonia.gpinpad;

/**
 * SPE_TRACKS: bit map of the tracks to return (X1).
 */
public final class SPE_TRACKS extends NumberParameter {
	static final int ID = 0x0007;
	static final Parameter.Factory FACTORY = raw -> new SPE_TRACKS(raw);

	SPE_TRACKS(Parameter rawParameter) {
		super(ID, rawParameter, true, 1);
	}

	public SPE_TRACKS(int value) {
		// Any 0-255 byte is accepted; single bits are not checked.
		super(ID, true, 1, value, 0, 255);
	}

	public int getFlags() {
		return (int) getValue();
	}
}
