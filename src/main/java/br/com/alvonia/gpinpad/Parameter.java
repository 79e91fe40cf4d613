/*
 * Models the typed parameters that are packed into and read out of AbecsBuffer messages, each
 * being a numeric id plus a data buffer of at most 995 bytes. readParameters splits a buffer into
 * blocks, each starting with a three-digit length. readParameter then reads each id/length/data
 * record into a raw Parameter and, if a factory is registered for that id, turns it into a typed
 * subclass. The typed subclasses (string, amount, date, time, raw bytes, KSN, ranged) check their
 * data when parsed or built, and share the raw parameter's data buffer. Reads of that buffer are
 * wrapped in mark/reset, so writeInto and later getters always see the full data.
 */
package br.com.alvonia.gpinpad;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Pattern;

public class Parameter {
	/**
	 * Ids travel in a two-byte field, so every constructor rejects ids outside 0..0xffff.
	 */
	static final int MIN_ID = 0;
	static final int MAX_ID = 0xffff;
	/**
	 * Upper bound on a parameter's data size, checked both when wrapping received bytes and when
	 * allocating a buffer to build one.
	 */
	public static final int MAX_CAPACITY = 995;

	public interface Factory {
		/**
		 * Receives the untyped parameter produced by readParameter and returns a typed view of it.
		 * Any RuntimeException it throws is wrapped in InvalidParameterException.
		 */
		Parameter getInstance(Parameter rawParameter);
	}

	/**
	 * Maps each id to the factory readParameter uses for it. All access goes through synchronized
	 * (FACTORY_MAP), so registration and lookup may happen on different threads.
	 */
	private static final Map<Integer, Factory> FACTORY_MAP = new HashMap<>();
	/**
	 * True until the built-in factories have been registered once. It is only read and written
	 * while holding the FACTORY_MAP lock.
	 */
	private static boolean registerDefaultFactories = true;

	/**
	 * Refuses a second factory for the same id with IllegalStateException, so neither a built-in
	 * nor a caller's factory can silently replace another.
	 */
	private static void _registerParamFactory(int id, Factory factory) {
		synchronized (FACTORY_MAP) {
			if (FACTORY_MAP.containsKey(id)) {
				throw new IllegalStateException(String.format("A factory for id %d (0x%04x) is already registered", id, id));
			}
			FACTORY_MAP.put(id, factory);
		}
	}

	/**
	 * Lazily fills FACTORY_MAP on first use, from registerParamFactory or readParameter. The flag
	 * is cleared in finally, so if one registration throws, later calls do not retry. The map then
	 * keeps whatever was registered before the failure.
	 */
	private static void registerDefaultFactories() {
		synchronized (FACTORY_MAP) {
			// The lock is reentrant, so the nested synchronized block in _registerParamFactory
			// does not deadlock.
			if (registerDefaultFactories) { // is this the first call?
				try {
					_registerParamFactory(1, SPE_IDLIST.FACTORY);
					_registerParamFactory(12, SPE_TIMEOUT.FACTORY);
					_registerParamFactory(27, SPE_DSPMSG.FACTORY);
					_registerParamFactory(32, SPE_MNUOPT.FACTORY);
					_registerParamFactory(30, SPE_MFNAME.FACTORY);
					_registerParamFactory(31, SPE_MFINFO.FACTORY);
					_registerParamFactory(15, SPE_DATAIN.FACTORY);
					_registerParamFactory(6, SPE_CEXOPT.FACTORY);
					_registerParamFactory(35, SPE_PANMASK.FACTORY);
					_registerParamFactory(9, SPE_KEYIDX.FACTORY);
					_registerParamFactory(3, SPE_MTHDDAT.FACTORY);
					_registerParamFactory(10, SPE_WKENC.FACTORY);
					_registerParamFactory(29, SPE_IVCBC.FACTORY);
					_registerParamFactory(11, SPE_MSGIDX.FACTORY);
					_registerParamFactory(13, SPE_MINDIG.FACTORY);
					_registerParamFactory(14, SPE_MAXDIG.FACTORY);
					_registerParamFactory(8, SPE_OPNDIG.FACTORY);
					_registerParamFactory(37, SPE_PBKEXP.FACTORY);
					_registerParamFactory(36, SPE_PBKMOD.FACTORY);
					_registerParamFactory(7, SPE_TRACKS.FACTORY);
					_registerParamFactory(21, SPE_TRNDATE.FACTORY);
					_registerParamFactory(22, SPE_TRNTIME.FACTORY);
					_registerParamFactory(33, SPE_TRNTYPE.FACTORY);
					_registerParamFactory(16, SPE_ACQREF.FACTORY);
					_registerParamFactory(18, SPE_AIDLIST.FACTORY);
					_registerParamFactory(17, SPE_APPTYPE.FACTORY);
					_registerParamFactory(19, SPE_AMOUNT.FACTORY);
					_registerParamFactory(20, SPE_CASHBACK.FACTORY);
					_registerParamFactory(34, SPE_TRNCURR.FACTORY);
					_registerParamFactory(23, SPE_GCXOPT.FACTORY);
					_registerParamFactory(5, SPE_EMVDATA.FACTORY);
					_registerParamFactory(4, SPE_TAGLIST.FACTORY);
					_registerParamFactory(24, SPE_GOXOPT.FACTORY);
					_registerParamFactory(2, SPE_MTHDPIN.FACTORY);
					_registerParamFactory(26, SPE_TRMPAR.FACTORY);
					_registerParamFactory(25, SPE_FCXOPT.FACTORY);
					_registerParamFactory(28, SPE_ARC.FACTORY);
					_registerParamFactory(32769, PP_SERNUM.FACTORY);
					_registerParamFactory(32770, PP_PARTNBR.FACTORY);
					_registerParamFactory(32771, PP_MODEL.FACTORY);
					_registerParamFactory(32772, PP_MNNAME.FACTORY);
					_registerParamFactory(32773, PP_CAPAB.FACTORY);
					_registerParamFactory(32774, PP_SOVER.FACTORY);
					_registerParamFactory(32775, PP_SPECVER.FACTORY);
					_registerParamFactory(32776, PP_MANVERS.FACTORY);
					_registerParamFactory(32777, PP_APPVERS.FACTORY);
					_registerParamFactory(32778, PP_GENVERS.FACTORY);
					_registerParamFactory(32784, PP_KRNLVER.FACTORY);
					_registerParamFactory(32785, PP_CTLSVER.FACTORY);
					_registerParamFactory(32786, PP_MCTLSVER.FACTORY);
					_registerParamFactory(32787, PP_VCTLSVER.FACTORY);
					_registerParamFactory(32788, PP_AECTLSVER.FACTORY);
					_registerParamFactory(32789, PP_DPCTLSVER.FACTORY);
					_registerParamFactory(32790, PP_PUREVER.FACTORY);
					_registerParamFactory(32800, PP_DSPTXTSZ.FACTORY);
					_registerParamFactory(32801, PP_DSPGRSZ.FACTORY);
					_registerParamFactory(32802, PP_MFSUP.FACTORY);
					_registerParamFactory(32816, PP_MKDESP.FACTORY);
					_registerParamFactory(32817, PP_MKDESD.FACTORY);
					_registerParamFactory(32818, PP_MKTDESP.FACTORY);
					_registerParamFactory(32819, PP_MKTDESD.FACTORY);
					_registerParamFactory(32820, PP_DKPTDESP.FACTORY);
					_registerParamFactory(32821, PP_DKPTTDESP.FACTORY);
					_registerParamFactory(32822, PP_DKPTTDESD.FACTORY);
					_registerParamFactory(32858, PP_BIGRAND.FACTORY);
					_registerParamFactory(32866, PP_TLRMEM.FACTORY);
					// Each of the four bases gets 100 consecutive ids, index 0..99, matching
					// RangedParameter.MAX_INDEX. For example, 36864 + 5 = 36869 maps to
					// PP_KSNDESPnn, and its getIndex() is 5.
					for (int i = 0; i < 100; ++i) { // PP_KSNDESPnn/PP_KSNTDESPnn/PP_KSNTDESDnn/PP_TABVERnn
						_registerParamFactory(36864 + i, PP_KSNDESPnn.FACTORY);
						_registerParamFactory(37120 + i, PP_KSNTDESPnn.FACTORY);
						_registerParamFactory(37376 + i, PP_KSNTDESDnn.FACTORY);
						_registerParamFactory(37632 + i, PP_TABVERnn.FACTORY);
					}
					_registerParamFactory(32845, PP_VALUE.FACTORY);
					_registerParamFactory(32862, PP_MFNAME.FACTORY);
					_registerParamFactory(32832, PP_EVENT.FACTORY);
					_registerParamFactory(32833, PP_TRK1INC.FACTORY);
					_registerParamFactory(32834, PP_TRK2INC.FACTORY);
					_registerParamFactory(32835, PP_TRK3INC.FACTORY);
					_registerParamFactory(32846, PP_DATAOUT.FACTORY);
					_registerParamFactory(32844, PP_KSN.FACTORY);
					_registerParamFactory(32842, PP_ENCPAN.FACTORY);
					_registerParamFactory(32836, PP_TRACK1.FACTORY);
					_registerParamFactory(32837, PP_TRACK2.FACTORY);
					_registerParamFactory(32838, PP_TRACK3.FACTORY);
					_registerParamFactory(32839, PP_TRK1KSN.FACTORY);
					_registerParamFactory(32840, PP_TRK2KSN.FACTORY);
					_registerParamFactory(32841, PP_TRK3KSN.FACTORY);
					_registerParamFactory(32843, PP_ENCPANKSN.FACTORY);
					_registerParamFactory(32867, PP_ENCKRAND.FACTORY);
					_registerParamFactory(32847, PP_CARDTYPE.FACTORY);
					_registerParamFactory(32848, PP_ICCSTAT.FACTORY);
					_registerParamFactory(32849, PP_AIDTABINFO.FACTORY);
					_registerParamFactory(32850, PP_PAN.FACTORY);
					_registerParamFactory(32851, PP_PANSEQNO.FACTORY);
					_registerParamFactory(32853, PP_CHNAME.FACTORY);
					_registerParamFactory(32859, PP_LABEL.FACTORY);
					_registerParamFactory(32860, PP_ISSCNTRY.FACTORY);
					_registerParamFactory(32861, PP_CARDEXP.FACTORY);
					_registerParamFactory(32852, PP_EMVDATA.FACTORY);
					_registerParamFactory(32864, PP_DEVTYPE.FACTORY);
					_registerParamFactory(32854, PP_GOXRES.FACTORY);
					_registerParamFactory(32855, PP_PINBLK.FACTORY);
					_registerParamFactory(32856, PP_FCXRES.FACTORY);
					_registerParamFactory(32857, PP_ISRESULTS.FACTORY);
				} finally {
					registerDefaultFactories = false;
				}
			}
		}
	}

	/**
	 * Public entry point for extra factories. Defaults are registered first, so a clash with a
	 * built-in id fails here with IllegalStateException rather than later inside
	 * registerDefaultFactories.
	 */
	public static void registerParamFactory(int id, Factory factory) {
		if (id < Parameter.MIN_ID || id > Parameter.MAX_ID) {
			throw new IllegalArgumentException("Invalid id: " + id);
		}
		if (factory == null) {
			throw new IllegalArgumentException("Factory cannot be null");
		}
		registerDefaultFactories();
		_registerParamFactory(id, factory);
	}

	/**
	 * Parameter whose data is a single text field of type A, S or N, decoded once into value.
	 */
	public static class StringParameter extends Parameter {
		enum StringType {
			A,
			S,
			N;

			/**
			 * Dispatches to the matching AbecsBuffer writer. The N variant takes no allowCR flag,
			 * so the flag is dropped for numeric fields.
			 */
			private void writeField(AbecsBuffer buffer, int len, String str, boolean allowCR) {
				switch (this) {
					case A:
						buffer.writeA(len, str, allowCR);
						break;
					case S:
						buffer.writeS(len, str, allowCR);
						break;
					case N:
						buffer.writeN(len, str);
						break;
					default:
						throw new UnsupportedOperationException("Unsupported string type: " + name());
				}
			}

			private void writeField(AbecsBuffer buffer, int len, String str) {
				writeField(buffer, len, str, false);
			}

			/**
			 * Reader counterpart of writeField. The N branch passes false as its second argument
			 * whatever allowCR is.
			 */
			private String readField(AbecsBuffer buffer, int len, boolean allowCR) {
				switch (this) {
					case A:
						return buffer.readA(len, allowCR);
					case S:
						return buffer.readS(len, allowCR);
					case N:
						return buffer.readN(len, false);
					default:
						throw new UnsupportedOperationException("Unsupported string type: " + name());
				}
			}

			private String readField(AbecsBuffer buffer, int len) {
				return readField(buffer, len, false);
			}
		}

		/**
		 * Helper for checking string length: null counts as empty, so a null value passes only
		 * when minLen is 0. The message says "expected", "max" or "min, max" depending on whether
		 * the bounds are equal or the minimum is zero.
		 */
		static void checkValueLength(String value, int minLen, int maxLen) {
			if (value == null) {
				value = "";
			}
			if (value.length() < minLen || value.length() > maxLen) {
				if (minLen == maxLen) {
					throw new IllegalArgumentException(String.format("Invalid value length: %d (expected: %d)", value.length(), maxLen));
				}
				if (minLen == 0) {
					throw new IllegalArgumentException(String.format("Invalid value length: %d (max: %d)", value.length(), maxLen));
				}
				throw new IllegalArgumentException(String.format("Invalid value length: %d (min: %d, max: %d)", value.length(), minLen, maxLen));
			}
		}

		private final String value;

		/**
		 * Parses a received parameter. It checks the id, checks that the data size lies in
		 * [minLength, maxLength], then decodes the string. If the bounds are equal, exactly that
		 * many characters are read; otherwise everything available is read.
		 */
		StringParameter(Parameter rawParameter, int expectedId, StringType stringType, int minLength, int maxLength, boolean allowCR) {
			super(expectedId, rawParameter);

			if (expectedId < Parameter.MIN_ID || expectedId > Parameter.MAX_ID) {
				throw new ProtocolException(String.format("Expected ID is out of range: 0x%04x", expectedId));
			}

			if (minLength < 0) {
				throw new IllegalArgumentException("Negative minimum length");
			}

			if (maxLength < 0) {
				throw new IllegalArgumentException("Negative maximum length");
			}

			if (minLength > maxLength) {
				throw new IllegalArgumentException("Minimum length is greater than maximum one");
			}

			final AbecsBuffer paramData = getParamData();
			// The data buffer is shared with the raw parameter, so reading must not move it. The
			// finally block below puts it back to this mark.
			final Buffer.State state = paramData.mark();
			final int readLength = minLength == maxLength ? maxLength : paramData.availableRead();

			// Received data outside the bounds is a protocol error, not a caller error. With
			// bounds 0..20 and 25 bytes present, the message reads "Invalid data length: 25 (max:
			// 20)".
			if (getParamData().availableRead() < minLength || getParamData().availableRead() > maxLength) {
				final String msgFmt;
				final Object[] msgArgs;
				if (minLength == maxLength) {
					msgFmt = "Invalid data length: %d (expected: %d)";
					msgArgs = new Object[] { paramData.availableRead(), maxLength };
				} else
				if (minLength == 0) {
					msgFmt = "Invalid data length: %d (max: %d)";
					msgArgs = new Object[] { paramData.availableRead(), maxLength };
				} else {
					msgFmt = "Invalid data length: %d (min: %d, max: %d)";
					msgArgs = new Object[] { paramData.availableRead(), minLength, maxLength };
				}
				throw new ProtocolException(msgFmt, msgArgs);
			}

			try {
				this.value = stringType.readField(paramData, readLength, allowCR);
			} finally {
				paramData.reset(state);
			}
		}

		StringParameter(Parameter rawParameter, int expectedId, StringType stringType, int minLength, int maxLength) {
			this(rawParameter, expectedId, stringType, minLength, maxLength, false);
		}

		/**
		 * Builds an outgoing string parameter. A fieldLen of -1 means variable length, and the
		 * capacity becomes the value's length. Any other negative fieldLen is rejected. A fixed
		 * fieldLen gives a buffer of exactly that size, and the value may be shorter but not
		 * longer.
		 */
		StringParameter(int id, StringType stringType, int fieldLen, String value, boolean allowCR) {
			// The capacity is computed before value is null-checked, so a null value with fieldLen
			// -1 gives a zero-length field.
			super(id, fieldLen < 0 ? (value == null ? 0 : value.length()) : fieldLen);

			if (fieldLen < 0 && fieldLen != -1) {
				throw new IllegalArgumentException("Invalid fieldLen: " + fieldLen);
			}

			if (value == null) {
				value = "";
			}

			if (fieldLen >= 0 && value.length() > fieldLen) {
				throw new IllegalArgumentException(String.format("Invalid value length: %d (max: %d)", value.length(), fieldLen));
			}

			try {
				stringType.writeField(getParamData(), fieldLen < 0 ? value.length() : fieldLen, value, allowCR);
			} catch (ProtocolException e) {
				throw new IllegalArgumentException(e.getMessage());
			}

			this.value = value;
		}

		StringParameter(int id, StringType stringType, int fieldLen, String value) {
			this(id, stringType, fieldLen, value, false);
		}

		@Override
		public final String toString() {
			// Shows carriage returns as the two characters backslash and r, so a value like "A\rB"
			// prints as A\rB on one line.
			return value.replaceAll(Pattern.quote("\r"), "\\\\r");
		}

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;
			StringParameter that = (StringParameter) o;
			return Objects.equals(value, that.value);
		}

		@Override
		public int hashCode() {
			return Objects.hash(value);
		}
	}

	/**
	 * Fixed 100-character A field in which each position holds one status character.
	 */
	public static class KeyMapParameter extends StringParameter {
		static final int FIELD_LEN = 100;

		public enum KeyStatus {
			NOT_FOUND('0'),
			FOUND('1'),
			NOT_SUPPORTED('2');

			/**
			 * Reverse lookup from status character to enum constant. Characters other than '0',
			 * '1' and '2' are absent, so getInstance returns null for them.
			 */
			private static final Map<Character, KeyStatus> MAP = new HashMap<>();
			static {
				for (KeyStatus ks : values()) {
					MAP.put(ks.character, ks);
				}
			}

			static KeyStatus getInstance(char c) {
				return MAP.get(c);
			}

			private final char character;

			KeyStatus(char character) {
				this.character = character;
			}
		}

		KeyMapParameter(int id, String value) {
			super(id, StringType.A, FIELD_LEN, value);
		}

		KeyMapParameter(int id, Parameter rawParameter) {
			super(rawParameter, id, StringType.A, FIELD_LEN, FIELD_LEN);
		}

		/**
		 * Returns the status at a zero-based position. It returns null when the stored value is
		 * shorter than index + 1 or when the character is unknown. For example, with value "102",
		 * index 1 gives NOT_FOUND and index 5 gives null.
		 */
		public final KeyStatus getKeyStatus(int index) {
			if (index < 0 || index > FIELD_LEN) {
				throw new IllegalArgumentException("Invalid position: " + index);
			}
			final String value = toString();
			return (value.length() < index + 1) ? null : KeyStatus.getInstance(value.charAt(index));
		}
	}

	/**
	 * Parameter whose id is baseId plus an index from 0 to 99, so one type covers a block of 100
	 * consecutive ids.
	 */
	public static class RangedParameter extends Parameter {
		static final int MAX_INDEX = 99;

		private final int baseId;

		/**
		 * Building side: with baseId 37120 and index 7 the id is 37127. The id is range-checked by
		 * the superclass constructor before the index checks here run.
		 */
		RangedParameter(int baseId, int index, int capacity) {
			super(baseId + index, capacity);
			if (baseId < 0) {
				throw new ProtocolException("baseId cannot be negative");
			}
			if (index < 0 || index > MAX_INDEX) {
				throw new ProtocolException("Invalid index (min: 0, max: %d, passed: %d)", MAX_INDEX, index);
			}
			this.baseId = baseId;
		}

		/**
		 * Parsing side: accepts only ids in [baseId, baseId + 99] and keeps baseId so getIndex can
		 * recover the offset.
		 */
		RangedParameter(int baseId, Parameter rawParameter) {
			super(rawParameter);
			if (baseId < 0) {
				throw new ProtocolException("baseId cannot be negative");
			}
			if (getId() < baseId || getId() > (baseId + MAX_INDEX)) {
				throw new ProtocolException("Unexpected ID: 0x%04x", getId());
			}
			this.baseId = baseId;
		}

		public final int getIndex() {
			return getId() - baseId;
		}
	}

	/**
	 * Ranged parameter whose data is a KSN of exactly KsnParameter.KSN_SIZE (10) bytes when built
	 * from an array.
	 */
	public static class KsnRangedParameter extends RangedParameter {
		KsnRangedParameter(int baseId, int index, byte[] ksn) {
			super(baseId, index, KsnParameter.KSN_SIZE);
			if (ksn.length != KsnParameter.KSN_SIZE) {
				throw new ProtocolException("Invalid KSN length (expected: %d, passed: %d)", KsnParameter.KSN_SIZE, ksn.length);
			}
			getParamData().write(ksn);
		}

		KsnRangedParameter(int baseId, Parameter rawParameter) {
			super(baseId, rawParameter);
		}

		/**
		 * Reads all remaining data under mark/reset, so repeated calls return the same bytes, as
		 * do equals and hashCode.
		 */
		public final byte[] getKsn() {
			final Buffer.State state = getParamData().mark();
			try {
				return getParamData().readBytes();
			} finally {
				getParamData().reset(state);
			}
		}

		@Override
		public final String toString() {
			return String.format("index: %d, KSN: %s", getIndex(), Utils.Hex.toHex(getKsn()));
		}

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;
			KsnRangedParameter that = (KsnRangedParameter) o;
			// Two instances are equal when index and KSN bytes match. Since the classes must also
			// be identical, the base id is implied by the class.
			return getIndex() == that.getIndex() &&
					Arrays.equals(getKsn(), that.getKsn());
		}

		@Override
		public int hashCode() {
			int result = Objects.hash(getIndex());
			result = 31 * result + Arrays.hashCode(getKsn());
			return result;
		}
	}

	/**
	 * Monetary value carried as a 12-position numeric field, from 0 to 999999999999, ordered by
	 * its numeric value.
	 */
	public static class AmountParameter extends Parameter implements Comparable<AmountParameter> {
		final long amount;

		/**
		 * Validates the range before writing, so an out-of-range amount never reaches the buffer.
		 */
		AmountParameter(int id, long amount) {
			super(id, 12);

			if (amount < 0L) {
				throw new IllegalArgumentException("Negative amount");
			} else 
			if (amount > 999999999999L) {
				throw new IllegalArgumentException("Amount is too big");
			}

			this.amount = amount;

			getParamData().writeN(12, amount);
		}

		/**
		 * Parses exactly 12 numeric positions. Any other data length is a ProtocolException, and
		 * the mark/reset leaves the shared buffer unread.
		 */
		AmountParameter(int expectedId, Parameter rawParameter) {
			super(rawParameter);

			if (getId() != expectedId) {
				throw new ProtocolException("Unexpected ID: 0x%04X (expected: 0x%04X)", getId(), expectedId);
			}

			final AbecsBuffer paramData = getParamData();
			final Buffer.State state = paramData.mark();

			if (paramData.availableRead() != 12) {
				throw new ProtocolException("Invalid data length: %d (expected: 12)", paramData.availableRead());
			}

			try {
				this.amount = paramData.readN(12).longValue();
			} finally {
				paramData.reset(state);
			}
		}

		public final long getAmount() {
			return amount;
		}

		@Override
		public final String toString() {
			return String.valueOf(amount);
		}

		@Override
		public final boolean equals(Object o) {
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;
			AmountParameter that = (AmountParameter) o;
			return amount == that.amount;
		}

		@Override
		public final int hashCode() {
			return Objects.hash(amount);
		}

		@Override
		public int compareTo(AmountParameter amountParameter) {
			return Long.compare(amount, amountParameter.amount);
		}
	}

	/**
	 * Parameter holding opaque bytes whose size must lie within [minSize, maxSize].
	 */
	public static class RawDataParameter extends Parameter {
		/**
		 * Parsing path: a size mismatch in received data raises ProtocolException. For an exact
		 * size, the message names minSize as the expected value.
		 */
		RawDataParameter(int expectedId, Parameter rawParameter, int minSize, int maxSize) {
			super(expectedId, rawParameter);

			if (minSize < 0) {
				throw new IllegalArgumentException("minSize: negative value");
			}
			if (maxSize < 0) {
				throw new IllegalArgumentException("maxSize: negative value");
			}
			if (minSize > maxSize) {
				throw new IllegalArgumentException("minSize > maxSize");
			}

			final int dataSize = getParamData().availableRead();
			if (dataSize < minSize || dataSize > maxSize) {
				final String errorMsg;
				final Object[] msgArgs;
				if (minSize == maxSize) {
					errorMsg = "Invalid data size: %d (expected: %d)";
					msgArgs = new Object[] { dataSize, minSize };
				} else
				if (minSize == 0) {
					errorMsg = "Invalid data size: %d (max: %d)";
					msgArgs = new Object[] { dataSize, maxSize };
				} else {
					errorMsg = "Invalid data size: %d (min: %d, max: %d)";
					msgArgs = new Object[] { dataSize, minSize, maxSize };
				}
				throw new ProtocolException(errorMsg, msgArgs);
			}
		}

		/**
		 * Building path: the capacity is maxSize, and dataLen bytes from dataOffset are copied in.
		 * Bad arguments raise IllegalArgumentException rather than ProtocolException because they
		 * come from the caller.
		 */
		RawDataParameter(int id, byte[] data, int dataOffset, int dataLen, int minSize, int maxSize) {
			super(id, maxSize);

			if (data == null) {
				throw new IllegalArgumentException("Data cannot be null");
			}
			if (dataOffset < 0) {
				throw new IllegalArgumentException("dataOffset: negative value");
			}
			if (dataLen < 0) {
				throw new IllegalArgumentException("dataLen: negative value");
			}
			// Guards the slice before any copy. For example, offset 4 with length 8 on a 10-byte
			// array fails.
			if (dataOffset + dataLen > data.length) {
				throw new ArrayIndexOutOfBoundsException();
			}

			if (minSize < 0) {
				throw new IllegalArgumentException("minSize: negative value");
			}
			if (maxSize < 0) {
				throw new IllegalArgumentException("maxSize: negative value");
			}
			if (minSize > maxSize) {
				throw new IllegalArgumentException("minSize > maxSize");
			}

			if (dataLen < minSize || dataLen > maxSize) {
				final String errorMsg;
				final Object[] msgArgs;
				if (minSize == maxSize) {
					errorMsg = "Invalid data size: %d (expected: %d)";
					msgArgs = new Object[] { dataLen, minSize };
				} else
				if (minSize == 0) {
					errorMsg = "Invalid data size: %d (max: %d)";
					msgArgs = new Object[] { dataLen, maxSize };
				} else {
					errorMsg = "Invalid data size: %d (min: %d, max: %d)";
					msgArgs = new Object[] { dataLen, minSize, maxSize };
				}
				throw new IllegalArgumentException(String.format(errorMsg, msgArgs));
			}

			getParamData().write(data, dataOffset, dataLen);
		}

		RawDataParameter(int id, byte[] data, int minSize, int maxSize) {
			this(id, data, 0, data == null ? 0 : data.length, minSize, maxSize);
		}

		/**
		 * The hex text is decoded first, and the size bounds then apply to the resulting byte
		 * count, not to the number of hex characters.
		 */
		RawDataParameter(int id, String hexData, int minSize, int maxSize) {
			this(id, Utils.Hex.fromHex(hexData), minSize, maxSize);
		}

		/**
		 * Returns every stored byte without consuming them, so toString, equals and hashCode can
		 * call it repeatedly.
		 */
		public final byte[] getData() {
			final Buffer buffer = getParamData();
			final Buffer.State state = buffer.mark();
			try {
				return buffer.readBytes();
			} finally {
				buffer.reset(state);
			}
		}

		public final int getDataLength() {
			return getParamData().availableRead();
		}

		@Override
		public final String toString() {
			return Utils.Hex.toHex(getData());
		}

		@Override
		public final boolean equals(Object o) {
			if (this == o) return true;

			if (o == null || getClass() != o.getClass()) return false;

			final RawDataParameter other = (RawDataParameter) o;
			final byte[] data = getData();
			final byte[] otherData = other.getData();

			return Arrays.equals(data, otherData);
		}

		@Override
		public final int hashCode() {
			return Arrays.hashCode(getData());
		}
	}

	/**
	 * Raw data parameter fixed at exactly 10 bytes.
	 */
	public static class KsnParameter extends RawDataParameter {
		static final int KSN_SIZE = 10;

		KsnParameter(int expectedId, Parameter rawParameter) {
			super(expectedId, rawParameter, KSN_SIZE, KSN_SIZE);
		}

		KsnParameter(int id, byte[] ksn) {
			super(id, ksn, KSN_SIZE, KSN_SIZE);
		}

		KsnParameter(int id, String hexKSN) {
			super(id, hexKSN, KSN_SIZE, KSN_SIZE);
		}
	}

	/**
	 * Date held as two-digit year, month and day and transmitted as six numeric characters,
	 * YYMMDD.
	 */
	public static class DateParameter extends Parameter implements Comparable<DateParameter> {
		static final int DATE_LENGTH = 6;

		/**
		 * Checks a YYMMDD string in order: non-empty, numeric characters only, length 6, month
		 * 1..12, day 1..31, then day limits per month. February 29 passes only when yy % 4 == 0,
		 * so "240229" is accepted and "230229" is rejected. Returns the ASCII bytes ready to
		 * write.
		 */
		static byte[] validate(String date) throws IllegalArgumentException {
			if (date == null || date.isEmpty()) {
				throw new IllegalArgumentException("Null/Empty date");
			}
			final byte[] dateBytes = date.getBytes(StandardCharsets.US_ASCII);
			final int invalidIndex = Utils.getInvalidIndex(dateBytes, AbecsBuffer.RANGE_N);
			if (invalidIndex != -1) {
				throw new IllegalArgumentException(String.format("Invalid char (0x%02X) at index %d", dateBytes[invalidIndex] & 0xff, invalidIndex));
			}
			if (date.length() != DATE_LENGTH) {
				throw new IllegalArgumentException(String.format("Invalid date length: %d (expected: %d)", date.length(), DATE_LENGTH));
			}

			// These track which field is being parsed, so a failure reports it, for example
			// "Invalid month: 13".
			String currentFieldName = "";
			String currentFieldValue = "";
			int year, month, day;
			try {
				currentFieldName = "year";
				currentFieldValue = date.substring(0, 2);
				year = Integer.parseInt(currentFieldValue);
				currentFieldName = "month";
				currentFieldValue = date.substring(2, 4);
				month = Integer.parseInt(currentFieldValue);
				if (month < 1 || month > 12) {
					throw new NumberFormatException();
				}
				currentFieldName = "day";
				currentFieldValue = date.substring(4, 6);
				day = Integer.parseInt(currentFieldValue);
				if (day < 1 || day > 31) {
					throw new NumberFormatException();
				}
			} catch (NumberFormatException e) {
				throw new IllegalArgumentException(String.format("Invalid %s: %s", currentFieldName, currentFieldValue));
			}

			try {
				switch (month) {
					case 2: if (day > 29 || (day == 29 && (year % 4) != 0)) throw new IllegalArgumentException(); break;
					case 4: case 6: case 9: case 11: if (day > 30) throw new IllegalArgumentException(); break;
				}
			} catch (RuntimeException e) {
				throw new IllegalArgumentException("Invalid date: " + date);
			}

			return dateBytes;
		}

		final int year;
		final int month;
		final int day;

		/**
		 * Parses a received date. It reads the six digits as a number and reformats with %06d to
		 * restore leading zeros, so 50101 becomes "050101". Validation failures are rethrown as
		 * ProtocolException.
		 */
		DateParameter(int expectedId, Parameter rawParameter) {
			super(expectedId, rawParameter);
			final AbecsBuffer paramData = getParamData();
			final Buffer.State state = paramData.mark();
			if (paramData.availableRead() != DATE_LENGTH) {
				throw new ProtocolException("Invalid data length: %d (expected: %d)", paramData.availableRead(), DATE_LENGTH);
			}
			try {
				String date = String.format("%06d", paramData.readN(DATE_LENGTH).intValue());
				DateParameter.validate(date);
				this.year = Integer.parseInt(date.substring(0, 2));
				this.month = Integer.parseInt(date.substring(2, 4));
				this.day = Integer.parseInt(date.substring(4, 6));
			} catch (NumberFormatException e) {
				throw new ProtocolException("Invalid payload data");
			} catch (IllegalArgumentException e) {
				throw new ProtocolException(e.getMessage());
			} finally {
				paramData.reset(state);
			}
		}

		/**
		 * Builds from a YYMMDD string. validate runs before the substrings are parsed, so a
		 * malformed string fails with its message rather than with NumberFormatException.
		 */
		DateParameter(int id, String date) {
			super(id, DATE_LENGTH);

			byte[] bytes = validate(date);
			getParamData().write(bytes);
			this.year = Integer.parseInt(date.substring(0, 2));
			this.month = Integer.parseInt(date.substring(2, 4));
			this.day = Integer.parseInt(date.substring(4, 6));
		}

		/**
		 * Builds from numeric fields. Each part is checked, then the date is formatted as YYMMDD,
		 * so (5, 3, 9) becomes "050309", which still goes through validate for month and day
		 * combinations.
		 */
		DateParameter(int id, int year, int month, int day) {
			super(id, DATE_LENGTH);

			if (year < 0 || year > 99) {
				throw new IllegalArgumentException("Invalid year: " + year);
			}
			if (month <= 0 || month > 12) {
				throw new IllegalArgumentException("Invalid month: " + month);
			}
			if (day <= 0 || day > 31) {
				throw new IllegalArgumentException("Invalid day: " + day);
			}

			String date = String.format("%02d%02d%02d", year, month, day);
			byte[] bytes = validate(date);
			getParamData().write(bytes);
			this.year = year;
			this.month = month;
			this.day = day;
		}

		/**
		 * Uses today's date from the default Calendar, keeping only the last two digits of the
		 * year.
		 */
		DateParameter(int id) {
			super(id, DATE_LENGTH);

			// get the current date
			Calendar c = Calendar.getInstance();
			this.year   = c.get(Calendar.YEAR) % 100;
			this.month  = c.get(Calendar.MONTH) + 1;
			this.day    = c.get(Calendar.DAY_OF_MONTH);

			String date = String.format("%02d%02d%02d", this.year, this.month, this.day);
			byte[] bytes = validate(date);
			getParamData().write(bytes);
		}

		public final String getDate() {
			return String.format("%02d%02d%02d", year, month, day);
		}

		public final int getYear() {
			return year;
		}

		public final int getMonth() {
			return month;
		}

		public final int getDay() {
			return day;
		}

		@Override
		public final String toString() {
			return getDate();
		}

		@Override
		public final boolean equals(Object o) {
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;
			DateParameter that = (DateParameter) o;
			return (year == that.year) && (month == that.month) && (day == that.day);
		}

		@Override
		public final int hashCode() {
			return Objects.hash(year, month, day);
		}

		/**
		 * Compares YYMMDD as integers, which orders by year, then month, then day. For example,
		 * 240131 < 240201.
		 */
		@Override
		public final int compareTo(DateParameter dateParameter) {
			int thisValue = Integer.parseInt(getDate());
			int thatValue = Integer.parseInt(dateParameter.getDate());
			return Integer.compare(thisValue, thatValue);
		}
	}

	/**
	 * Time of day or duration held as HHMMSS. A duration allows hours up to 99, while a time of
	 * day stops at 23.
	 */
	public static class TimeParameter extends Parameter implements Comparable<TimeParameter> {
		static final int TIME_LENGTH = 6;

		/**
		 * Same checks as DateParameter.validate, applied to hour, minute and second. Minutes and
		 * seconds must be 0..59. Hours above 23 are rejected unless isDuration, so "250000" is
		 * valid only as a duration.
		 */
		static byte[] validate(String timestamp, boolean isDuration) throws IllegalArgumentException {
			if (timestamp == null || timestamp.isEmpty()) {
				throw new IllegalArgumentException("Null/Empty timestamp");
			}
			final byte[] timeBytes = timestamp.getBytes(StandardCharsets.US_ASCII);
			final int invalidIndex = Utils.getInvalidIndex(timeBytes, AbecsBuffer.RANGE_N);
			if (invalidIndex != -1) {
				throw new IllegalArgumentException(String.format("Invalid char (0x%02X) at index %d", timeBytes[invalidIndex] & 0xff, invalidIndex));
			}
			if (timestamp.length() != TIME_LENGTH) {
				throw new IllegalArgumentException(String.format("Invalid time length: %d (expected: %d)", timestamp.length(), TIME_LENGTH));
			}

			String currentFieldName = "";
			String currentFieldValue = "";
			int hour, minute, second;
			try {
				currentFieldName = "hour";
				currentFieldValue = timestamp.substring(0, 2);
				hour = Integer.parseInt(currentFieldValue);
				if (hour > 23 && !isDuration) {
					throw new NumberFormatException();
				}
				currentFieldName = "minute";
				currentFieldValue = timestamp.substring(2, 4);
				minute = Integer.parseInt(currentFieldValue);
				if (minute > 59) {
					throw new NumberFormatException();
				}
				currentFieldName = "second";
				currentFieldValue = timestamp.substring(4, 6);
				second = Integer.parseInt(currentFieldValue);
				if (second > 59) {
					throw new NumberFormatException();
				}
			} catch (NumberFormatException e) {
				throw new IllegalArgumentException(String.format("Invalid %s: %s", currentFieldName, currentFieldValue));
			}

			return timeBytes;
		}

		final int hour;
		final int minute;
		final int second;
		final boolean isDuration;

		/**
		 * Parses a received time, using the same %06d reformatting as dates to keep leading zeros.
		 * Any validation failure becomes a ProtocolException.
		 */
		TimeParameter(int expectedId, boolean isDuration, Parameter rawParameter) {
			super(expectedId, rawParameter);
			final AbecsBuffer paramData = getParamData();
			final Buffer.State state = paramData.mark();
			if (paramData.availableRead() != TIME_LENGTH) {
				throw new ProtocolException("Invalid data length: %d (expected: %d)", paramData.availableRead(), TIME_LENGTH);
			}
			try {
				String timestamp = String.format("%06d", paramData.readN(TIME_LENGTH).intValue());
				TimeParameter.validate(timestamp, isDuration);
				this.hour = Integer.parseInt(timestamp.substring(0, 2));
				this.minute = Integer.parseInt(timestamp.substring(2, 4));
				this.second = Integer.parseInt(timestamp.substring(4, 6));
				this.isDuration = isDuration;
			} catch (NumberFormatException e) {
				throw new ProtocolException("Invalid payload data");
			} catch (IllegalArgumentException e) {
				throw new ProtocolException(e.getMessage());
			} finally {
				paramData.reset(state);
			}
		}

		TimeParameter(int id, boolean isDuration, String timestamp) {
			super(id, TIME_LENGTH);

			byte[] timestampBytes = validate(timestamp, isDuration);
			getParamData().write(timestampBytes);
			this.hour = Integer.parseInt(timestamp.substring(0, 2));
			this.minute = Integer.parseInt(timestamp.substring(2, 4));
			this.second = Integer.parseInt(timestamp.substring(4, 6));
			this.isDuration = isDuration;
		}

		/**
		 * Hours are limited to 99 even for durations because the field holds only two digits.
		 */
		TimeParameter(int id, boolean isDuration, int hour, int minute, int second) {
			super(id, TIME_LENGTH);

			if (hour < 0 || ((hour > 23 && !isDuration) || hour > 99)) {
				throw new IllegalArgumentException("Invalid hour: " + hour);
			}
			if (minute < 0 || minute > 59) {
				throw new IllegalArgumentException("Invalid minute: " + minute);
			}
			if (second < 0 || second > 59) {
				throw new IllegalArgumentException("Invalid second: " + second);
			}

			String timestamp = String.format("%02d%02d%02d", hour, minute, second);
			byte[] timestampBytes = validate(timestamp, isDuration);
			getParamData().write(timestampBytes);
			this.hour = hour;
			this.minute = minute;
			this.second = second;
			this.isDuration = isDuration;
		}

		/**
		 * Uses the current 24-hour time from the default Calendar and is always a time of day,
		 * never a duration.
		 */
		TimeParameter(int id) {
			super(id, TIME_LENGTH);

			// get the current time
			Calendar c = Calendar.getInstance();
			this.hour    = c.get(Calendar.HOUR_OF_DAY);
			this.minute  = c.get(Calendar.MINUTE);
			this.second  = c.get(Calendar.SECOND);
			this.isDuration = false;

			String timestamp = String.format("%02d%02d%02d", this.hour, this.minute, this.second);
			byte[] timestampBytes = validate(timestamp, false);
			getParamData().write(timestampBytes);
		}

		public String getTime() {
			return String.format("%02d%02d%02d", hour, minute, second);
		}

		public final int getHour() {
			return hour;
		}

		public final int getMinute() {
			return minute;
		}

		public final int getSecond() {
			return second;
		}

		final boolean isDuration() {
			return isDuration;
		}

		@Override
		public final String toString() {
			return getTime();
		}

		/**
		 * Equality and hash use only hour, minute and second, not isDuration.
		 */
		@Override
		public final boolean equals(Object o) {
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;
			TimeParameter that = (TimeParameter) o;
			return (hour == that.hour) && (minute == that.minute) && (second == that.second);
		}

		@Override
		public final int hashCode() {
			return Objects.hash(hour, minute, second);
		}

		@Override
		public final int compareTo(TimeParameter timeParameter) {
			int thisValue = Integer.parseInt(getTime());
			int thatValue = Integer.parseInt(timeParameter.getTime());
			return Integer.compare(thisValue, thatValue);
		}
	}

	/**
	 * Carries the raw parameter whose factory failed, so readParameters can still measure its
	 * length and skip it in lenient mode.
	 */
	static final class InvalidParameterException extends ProtocolException {
		final Parameter invalidRawParameter;

		InvalidParameterException(Parameter rawParameter, Throwable cause) {
			super(cause);
			this.invalidRawParameter = rawParameter;
		}
	}

	/**
	 * Reads one record: a two-byte id, a two-byte length, then that many data bytes. The raw
	 * parameter is then passed to the registered factory, if any. Without a factory, the raw
	 * Parameter itself is returned. The unchecked cast means a caller expecting the wrong subtype
	 * fails only when it uses the result.
	 */
	static <P extends Parameter> P readParameter(AbecsBuffer buffer) {
		final Buffer.State state = buffer.mark();
		try {
			final int id = buffer.readX(2).intValue();
			final int len = buffer.readX(2).intValue();

			final byte[] storage = buffer.readBytes(len);
			final Parameter rawParameter = new Parameter(id, storage);

			registerDefaultFactories();
			Factory factory;
			synchronized (FACTORY_MAP) {
				factory = FACTORY_MAP.get(id);
			}

			if (factory == null) {
				return (P) rawParameter;
			}

			try {
				return (P) factory.getInstance(rawParameter);
			} catch (RuntimeException e) {
				throw new InvalidParameterException(rawParameter, e);
			}
		} catch (InvalidParameterException e) {
			throw e;
		} catch (RuntimeException e) {
			// Any other failure, such as a short read or oversized data, puts the buffer back
			// where this record started.
			buffer.reset(state);
			throw e;
		}
	}

	/**
	 * Reads blocks until the buffer is empty. Each block is a three-digit length followed by
	 * parameters whose id, length and data bytes add up to it. Results are grouped by id in
	 * first-seen order, and repeated ids append to the same list. With preserveBufferData the
	 * buffer position is restored afterwards, even on success.
	 */
	static Map<Integer, List<Parameter>> readParameters(AbecsBuffer buffer, boolean preserveBufferData, boolean lenient) {
		Buffer.State state = preserveBufferData ? buffer.mark() : null;

		final Map<Integer, List<Parameter>> parameters = new LinkedHashMap<>();

		try {
			while (buffer.availableRead() > 0) {
				// parameters length
				int rspLen = buffer.readN(3).intValue();
				Parameter param;
				while (rspLen > 0) {
					try {
						param = Parameter.readParameter(buffer);
						List<Parameter> paramList = parameters.get(param.getId());
						if (paramList == null) {
							paramList = new ArrayList<>();
							parameters.put(param.getId(), paramList);
						}
						paramList.add(param);
					} catch (InvalidParameterException e) {
						// When not lenient, the factory's original exception is thrown. When
						// lenient, the invalid parameter is left out of the map but its size is
						// still counted.
						if (!lenient) {
							throw (ProtocolException) e.getCause();
						}
						param = e.invalidRawParameter;
					}
					// Each parameter uses four header bytes plus its data. For example, a block
					// length of 14 is exhausted by one parameter carrying 10 data bytes.
					rspLen -= 2 + 2 + param.getParamData().availableRead();
				}
			}
		} finally {
			if (state != null) {
				buffer.reset(state);
			}
		}

		return parameters;
	}

	private final int id;
	private final AbecsBuffer paramData;

	/**
	 * Wraps received bytes for parsing. Data over 995 bytes is rejected before the wrapper is
	 * created.
	 */
	Parameter(int id, byte[] paramData) throws ProtocolException {
		if (id < MIN_ID || id > MAX_ID) {
			throw new ProtocolException(String.format("Invalid id: 0x%04x", id));
		}
		if (paramData == null) {
			throw new IllegalArgumentException("Parameter data cannot be null");
		}
		if (paramData.length > MAX_CAPACITY) {
			throw new IllegalArgumentException("Data is too big");
		}

		this.id = id;
		this.paramData = new AbecsBuffer(paramData, false);
	}

	/**
	 * Creates a typed view that must match the expected id. The data buffer is shared with
	 * rawParameter.
	 */
	Parameter(int expectedId, Parameter rawParameter) {
		this(rawParameter);

		if (expectedId != rawParameter.getId()) {
			throw new ProtocolException("Unexpected ID: 0x%04x", rawParameter.getId());
		}
	}

	/**
	 * Copies the reference to the data buffer, not its contents. Every typed view and its raw
	 * parameter therefore share one read position, which is why readers use mark/reset.
	 */
	protected Parameter(Parameter rawParameter) {
		if (rawParameter == null) {
			throw new IllegalArgumentException("Missing raw parameter");
		}

		this.id = rawParameter.id;
		this.paramData = rawParameter.paramData;
	}

	protected Parameter(int id) throws ProtocolException {
		this(id, MAX_CAPACITY);
	}

	/**
	 * Allocates an empty buffer of the given capacity for building an outgoing parameter. Capacity
	 * over 995 is a ProtocolException.
	 */
	protected Parameter(int id, int capacity) {
		if (id < MIN_ID || id > MAX_ID) {
			throw new ProtocolException(String.format("Invalid id: 0x%04x", id));
		}
		if (capacity > Parameter.MAX_CAPACITY) {
			throw new ProtocolException("Maximum capacity for a parameter exceeded");
		}

		this.id = id;
		this.paramData = new AbecsBuffer(capacity);
	}

	public final int getId() {
		return id;
	}

	protected final AbecsBuffer getParamData() {
		return paramData;
	}

	/**
	 * Appends this parameter as id, length and data. The length is the number of unread data
	 * bytes, which equals the full data as long as readers restore the mark. On failure the target
	 * buffer is reset, so no partial record is left behind.
	 */
	final void writeInto(AbecsBuffer buffer) {
		final Buffer.State state = buffer.mark();
		try {
			buffer.writeX(2, (short) id);
			buffer.writeX(2, paramData.availableRead());
			buffer.write(paramData);
		} catch (RuntimeException e) {
			buffer.reset(state);
			throw e;
		}
	}
}
