/*
 * Holds a list of AID table entries as a parameter whose data is a run of four-digit records, each
 * made of two digits of acquirer and two of record index. The package-private constructor splits
 * received data into Record objects. The public constructors go the other way: they check each
 * Record and write its zero-padded text into the parameter data. Records are kept in a
 * LinkedHashSet, so arrival order is kept. Repeats throw when building, while a repeated record in
 * received data simply adds nothing.
 */
package br.com.alvonia.gpinpad;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * SPE_AIDLIST: entries of the AID table that GCX may choose from (N4 each).
 */
public final class SPE_AIDLIST extends Parameter {
	static final int ID = 18;
	static final Parameter.Factory FACTORY = raw -> new SPE_AIDLIST(raw);
	/**
	 * Four digits per record: two for the acquirer, then two for the index.
	 */
	static final int RECORD_LENGTH = 4;

	/** One entry of the AID table: acquirer (N2) and record index (N2). */
	public static final class Record {
		private final int acquirerId;
		private final int recordIndex;

		public Record(int acquirerId, int recordIndex) {
			// Both parts must fit in two decimal digits, so 0 to 99; e.g. acquirer 5 and index 12
			// is accepted and toString gives 0512.
			if (acquirerId < 0 || acquirerId > 99 || recordIndex < 0 || recordIndex > 99) {
				throw new IllegalArgumentException(String.format("Invalid record: %d/%d", acquirerId, recordIndex));
			}
			this.acquirerId = acquirerId;
			this.recordIndex = recordIndex;
		}

		/** @param raw four digits: acquirer and record index */
		public Record(String raw) {
			this(parse(raw, 0), parse(raw, 2));
		}

		private static int parse(String raw, int off) {
			// The whole string is checked on each call, so both calls made by the String
			// constructor validate it; offset 0 gives the acquirer and offset 2 the index, e.g.
			// "0712" gives 7 and 12.
			if (raw == null || raw.length() != RECORD_LENGTH || !raw.matches("[0-9]{4}")) {
				throw new IllegalArgumentException("Invalid raw record: " + raw);
			}
			return Integer.parseInt(raw.substring(off, off + 2));
		}

		public int getAcquirerId() {
			return acquirerId;
		}

		public int getRecordIndex() {
			return recordIndex;
		}

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (!(o instanceof Record)) return false;
			Record r = (Record) o;
			return acquirerId == r.acquirerId && recordIndex == r.recordIndex;
		}

		@Override
		public int hashCode() {
			return Objects.hash(acquirerId, recordIndex);
		}

		@Override
		public String toString() {
			return String.format("%02d%02d", acquirerId, recordIndex);
		}
	}

	/**
	 * Insertion-ordered set shared by parsing, building, getRecords and toString.
	 */
	private final Set<Record> records = new LinkedHashSet<>();

	SPE_AIDLIST(Parameter rawParameter) {
		super(ID, rawParameter);
		final AbecsBuffer data = getParamData();
		// Data that is not a whole number of records is rejected, e.g. 10 bytes is two records
		// with 2 bytes left over.
		if (data.availableRead() % RECORD_LENGTH != 0) {
			throw new ProtocolException("Invalid data length: %d", data.availableRead());
		}
		// Reading moves the buffer's read position; the reset in finally restores it, even when a
		// record fails to parse.
		final Buffer.State state = data.mark();
		try {
			while (data.availableRead() > 0) {
				records.add(new Record(data.readA(RECORD_LENGTH)));
			}
		} finally {
			data.reset(state);
		}
	}

	public SPE_AIDLIST(Record... records) {
		this(Arrays.asList(records));
	}

	public SPE_AIDLIST(String... rawRecords) {
		this(toRecords(rawRecords));
	}

	public SPE_AIDLIST(List<Record> records) {
		// The data size is set up front at four bytes per record, e.g. three records give 12; an
		// empty list gets size 0 and then throws.
		super(ID, records.size() * RECORD_LENGTH);
		if (records.isEmpty()) {
			throw new IllegalArgumentException("Empty AID list");
		}
		for (Record r : records) {
			// A record with the same acquirer and index as an earlier one aborts the build.
			if (!this.records.add(r)) {
				throw new IllegalArgumentException("Repeated record: " + r);
			}
			// Writes the record's %02d%02d text as four numeric digits.
			getParamData().writeN(RECORD_LENGTH, r.toString());
		}
	}

	/**
	 * Each string goes through Record(String), so one bad string throws before any parameter is
	 * built.
	 */
	private static List<Record> toRecords(String... rawRecords) {
		List<Record> list = new ArrayList<>();
		for (String raw : rawRecords) {
			list.add(new Record(raw));
		}
		return list;
	}

	/**
	 * Read-only view over the live set, not a copy.
	 */
	public Set<Record> getRecords() {
		return Collections.unmodifiableSet(records);
	}

	@Override
	public String toString() {
		return records.toString();
	}
}
