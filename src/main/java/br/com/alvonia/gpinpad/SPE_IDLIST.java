/*
 * Holds the list of parameter ids asked for, each taking two bytes of parameter 1's data. Parsing
 * splits the data into two-byte ids. Building checks each id against the Parameter id range and
 * for repeats, writing it as it goes. toString prints the ids in insertion order as four-digit
 * hex.
 */
package br.com.alvonia.gpinpad;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * SPE_IDLIST: ids of the parameters that GIX asks for (X2 each).
 */
public final class SPE_IDLIST extends Parameter {
	static final int ID = 1;
	static final Parameter.Factory FACTORY = raw -> new SPE_IDLIST(raw);

	private final Set<Integer> idSet = new LinkedHashSet<>();

	SPE_IDLIST(Parameter rawParameter) {
		super(ID, rawParameter);
		final AbecsBuffer data = getParamData();
		// Each id takes two bytes, so an odd length such as 5 cannot be split.
		if (data.availableRead() % 2 != 0) {
			throw new ProtocolException("Invalid data length: %d (not even)", data.availableRead());
		}
		// The mark and the reset in finally put the read position back after the ids are read.
		final Buffer.State state = data.mark();
		try {
			while (data.availableRead() > 0) {
				idSet.add(data.readX(2).intValue());
			}
		} finally {
			data.reset(state);
		}
	}

	/** @param idList the parameter ids (X2 each) to ask for; at least one, no repeats. */
	public SPE_IDLIST(int... idList) {
		// The size is computed before the null check so that super gets 0 for a null array; the
		// check right after then throws.
		super(ID, idList == null ? 0 : idList.length * 2);
		if (idList == null || idList.length == 0) {
			throw new IllegalArgumentException("Empty id list");
		}
		for (int id : idList) {
			if (id < Parameter.MIN_ID || id > Parameter.MAX_ID) {
				throw new IllegalArgumentException("Invalid id: " + id);
			}
			// The set both records the id and detects a repeat in one call.
			if (!idSet.add(id)) {
				throw new IllegalArgumentException("Repeated id: " + id);
			}
			getParamData().writeX(2, id);
		}
	}

	public Set<Integer> getIdSet() {
		return Collections.unmodifiableSet(idSet);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (int id : idSet) {
			if (sb.length() > 0) sb.append(", ");
			// E.g. id 27 prints as 0x001b.
			sb.append(String.format("0x%04x", id));
		}
		return sb.toString();
	}
}
