/*
 * Keeps the set of application types of parameter 17, one byte each, in insertion order. Received
 * data is read byte by byte into the set; the int constructor checks each type and writes it as it
 * goes.
 */
package br.com.alvonia.gpinpad;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * SPE_APPTYPE: application types accepted by GCX (X1 each).
 */
public final class SPE_APPTYPE extends Parameter {
	static final int ID = 17;
	static final Parameter.Factory FACTORY = raw -> new SPE_APPTYPE(raw);

	private final Set<Integer> types = new LinkedHashSet<>();

	SPE_APPTYPE(Parameter rawParameter) {
		super(ID, rawParameter);
		final AbecsBuffer data = getParamData();
		final Buffer.State state = data.mark();
		try {
			// Every remaining byte is one type; a repeated byte adds nothing to the set.
			while (data.availableRead() > 0) {
				types.add(data.readX(1).intValue());
			}
		} finally {
			data.reset(state);
		}
	}

	/** @param types application types (X1 each, 1-99) */
	public SPE_APPTYPE(int... types) {
		// A null array gives a zero-sized parameter with no types instead of an error.
		super(ID, types == null ? 0 : types.length);
		if (types != null) {
			for (int type : types) {
				// Only 1 to 99 is accepted, though one byte could hold up to 255.
				if (type < 1 || type > 99) {
					throw new IllegalArgumentException("Invalid application type: " + type);
				}
				this.types.add(type);
				getParamData().writeX(1, type);
			}
		}
	}

	public Set<Integer> getTypes() {
		return Collections.unmodifiableSet(types);
	}

	@Override
	public String toString() {
		return types.toString();
	}
}
