/*
 * Holds one fixed-length number parameter as a long, either decoded from a raw parameter's data or
 * encoded from a given value. The binary flag picks X encoding, otherwise N digits. Equality,
 * hashing and ordering use only the value, and equality also requires the same concrete class.
 */
package br.com.alvonia.gpinpad;

import java.util.Objects;

/**
 * Base of the parameters that hold one number of fixed length, binary (X) or decimal digits (N).
 */
abstract class NumberParameter extends Parameter implements Comparable<NumberParameter> {
	private final long value;

	NumberParameter(int expectedId, Parameter rawParameter, boolean binary, int length) {
		super(expectedId, rawParameter);
		final AbecsBuffer paramData = getParamData();
		// The data must be exactly length long; anything shorter or longer throws
		// ProtocolException before any read.
		if (paramData.availableRead() != length) {
			throw new ProtocolException("Invalid data length: %d (expected: %d)", paramData.availableRead(), length);
		}
		// Reading between mark and reset leaves the parameter data unread, so it can still be read
		// after the value is taken.
		final Buffer.State state = paramData.mark();
		try {
			this.value = (binary ? paramData.readX(length) : paramData.readN(length)).longValue();
		} finally {
			paramData.reset(state);
		}
	}

	NumberParameter(int id, boolean binary, int length, long value, long min, long max) {
		super(id, length);
		// The range is checked before writing, so a rejected value leaves the data untouched.
		if (value < min || value > max) {
			throw new IllegalArgumentException(String.format("Invalid value: %d (min: %d, max: %d)", value, min, max));
		}
		if (binary) {
			getParamData().writeX(length, value);
		} else {
			getParamData().writeN(length, value);
		}
		this.value = value;
	}

	final long getValue() {
		return value;
	}

	@Override
	public String toString() {
		return String.valueOf(value);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		return value == ((NumberParameter) o).value;
	}

	@Override
	public int hashCode() {
		return Objects.hash(value);
	}

	@Override
	public int compareTo(NumberParameter other) {
		return Long.compare(value, other.value);
	}
}
