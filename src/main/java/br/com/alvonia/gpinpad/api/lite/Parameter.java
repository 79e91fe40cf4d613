/*
 * Models typed parameters of a message protocol, where each Parameter pairs an id in the range
 * 0x0000–0xFFFF with an AbecsBuffer of data. Subclasses decode that data as text, key maps, ranged
 * KSNs, amounts, raw bytes, dates or times, or encode a value into a new buffer. readParameters
 * walks blocks that each start with a length, calling readParameter for each id/length/data entry.
 * readParameter wraps the bytes in a raw Parameter and, if a Factory is registered for that id in
 * the shared FACTORY_MAP, passes it on to build a typed subclass. Typed subclasses built from a
 * raw parameter share its data buffer and read it between mark and reset, so the buffer's read
 * position is left as it was; outgoing parameters are serialized with writeInto.
 */
package br.com.alvonia.gpinpad.api.lite;

import br.com.alvonia.gpinpad.ProtocolException;
import br.com.alvonia.gpinpad.Utils;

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

// Base class for all parameters
public class Parameter
{
    /**
     * Valid ids span the unsigned 16-bit range; the base constructors that take a numeric id
     * reject anything outside it.
     */
    final static int MIN_ID = 0x0000;
    final static int MAX_ID = 0xFFFF;
    /**
     * Upper bound on a parameter's data size, enforced both when wrapping received bytes and when
     * allocating a buffer for a parameter being built.
     */
    public static final int MAX_CAPACITY = 995;

    /**
     * Maps a parameter id to the Factory that turns a raw Parameter into a typed one; every access
     * holds the map's own lock, so registration and the lookups in readParameter are serialized.
     */
    private static final Map<Integer, Factory> FACTORY_MAP = new HashMap<>();
    private static boolean registerDefaultFactories = true;
    /**
     * Rejects a second registration for the same id with IllegalStateException instead of
     * replacing the first factory; the containsKey check and the put share one lock, so two
     * concurrent registrations cannot both pass the check.
     */
    static private void _registerParamFactory(int id, Factory factory)
    {
        synchronized(FACTORY_MAP) {
            if (FACTORY_MAP.containsKey(id)) {
                throw new IllegalStateException(
                        String.format("A factory for id %d (0x%04x) is already registered", id, id));
            }
            FACTORY_MAP.put(id, factory);
        }
    }

    /**
     * Clears the one-time flag under the map lock; registerParamFactory and readParameter both
     * call this before they touch the map.
     */
    private static void registerDefaultFactories() {
        synchronized(FACTORY_MAP) {
            if (registerDefaultFactories) {
                registerDefaultFactories = false;
            }
        }
    }

    /**
     * Checks the id range and a non-null factory before registering, so _registerParamFactory only
     * sees checked arguments; registering the same id twice throws IllegalStateException.
     */
    public static void registerParamFactory(int id, Factory factory)
    {
        if (id < MIN_ID || id > MAX_ID) {
            throw new IllegalArgumentException("Invalid id: " + id);
        }
        if (factory == null) {
            throw new IllegalArgumentException("Factory cannot be null");
        }
        registerDefaultFactories();
        _registerParamFactory(id, factory);
    }

    /**
     * Receives the undecoded Parameter read from the buffer and returns its typed form; any
     * RuntimeException thrown here is wrapped by readParameter in InvalidParameterException.
     */
    public interface Factory {
        Parameter getInstance(Parameter rawParameter);
    }

    /**
     * Text-valued parameter that either decodes a string field from a raw parameter or encodes a
     * value into a new one, using the field encoding chosen by StringType.
     */
    public static class StringParameter extends Parameter
    {
        /**
         * Selects which AbecsBuffer read/write pair handles the field; only A and S pass allowCR
         * through, while N ignores it.
         */
        enum StringType {
            A,
            S,
            N
            ;

            // throws ProtocolException
            private void writeField(AbecsBuffer buffer, int len, String str, boolean allowCR)
            {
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
            /**
             * Convenience overload that leaves allowCR false; readField has the same kind of
             * overload.
             */
            private void writeField(AbecsBuffer buffer, int len, String str)
            { writeField(buffer, len, str, false); }

            // throws ProtocolException
            private String readField(AbecsBuffer buffer, int len, boolean allowCR)
            {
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
            private String readField(AbecsBuffer buffer, int len)
            { return readField(buffer, len, false); }
        }

        /**
         * Validates a length against the range minLen..maxLen and treats null as empty; the
         * message names only the bound that applies, e.g. minLen 0, maxLen 8 and a 10-character
         * value give 'Invalid value length: 10 (max: 8)'.
         */
        static void checkValueLength(String value, int minLen, int maxLen)
        {
            if (value == null) value = "";
            if ((value.length() < minLen) || (value.length() > maxLen)) {
                if (minLen == maxLen) {
                    throw new IllegalArgumentException(
                            String.format("Invalid value length: %d (expected: %d)", value.length(), maxLen));
                }
                if (minLen == 0) {
                    throw new IllegalArgumentException(
                            String.format("Invalid value length: %d (max: %d)", value.length(), maxLen));
                }
                throw new IllegalArgumentException(
                        String.format("Invalid value length: %d (min: %d, max: %d)", value.length(), minLen, maxLen));
            }
        }

        /**
         * Text as decoded or as given, with any CR characters kept; only toString escapes them.
         */
        private final String value;

        // throws ProtocolException
        StringParameter(Parameter rawParameter, int expectedId,
                        StringType stringType, int minLength, int maxLength, boolean allowCR)
        {
            // super checks that the raw id equals expectedId and shares the raw data buffer, so
            // the read below sits between mark and reset to leave that buffer's position
            // untouched.
            super(expectedId, rawParameter);

            if ((expectedId < MIN_ID) || (expectedId > MAX_ID)) {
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

            AbecsBuffer paramData = getParamData();
            Buffer.State state = paramData.mark();
            // A fixed-length field (min == max) reads exactly that many bytes; a variable one
            // reads everything left, and the range check below bounds that. For KeyMapParameter
            // both are 100, so anything but exactly 100 bytes is rejected.
            final int readLength;
            if (minLength == maxLength) {
                readLength = maxLength;
            } else {
                readLength = paramData.availableRead();
            }
            if ((getParamData().availableRead() < minLength) || (getParamData().availableRead() > maxLength)) {
                if (minLength == maxLength) {
                    throw new ProtocolException("Invalid data length: %d (expected: %d)",
                        paramData.availableRead(), maxLength);
                }
                if (minLength == 0) {
                    throw new ProtocolException("Invalid data length: %d (max: %d)",
                        paramData.availableRead(), maxLength);
                }
                throw new ProtocolException("Invalid data length: %d (min: %d, max: %d)",
                        paramData.availableRead(), minLength, maxLength);
            }
            // reset runs even when the read throws, so a failed decode never leaves the shared
            // buffer advanced.
            try {
                value = stringType.readField(paramData, readLength, allowCR);
            } finally {
                paramData.reset(state);
            }
        }
        StringParameter(Parameter rawParameter, int expectedId,
                        StringType stringType, int minLength, int maxLength)
        { this(rawParameter, expectedId, stringType, minLength, maxLength, false); }

        // (fieldLen < 0) means that no padding is used (variable length field)
        StringParameter(int id, StringType stringType, int fieldLen, String value, boolean allowCR)
        {
            // A fieldLen of 0 or more gives a fixed field with that capacity, while -1 sizes the
            // buffer to the value itself; e.g. fieldLen -1 and 'ABC' give capacity 3 and a
            // 3-character field. A null value is stored as the empty string.
            super(id, (fieldLen >= 0) ? fieldLen : ((value == null) ? 0 : value.length()));

            // Only -1 is accepted as the variable-length marker; any other negative fieldLen is
            // rejected.
            if ((fieldLen < 0) && (fieldLen != -1))
                throw new IllegalArgumentException("Invalid fieldLen: " + fieldLen);
            if (value == null) value = "";
            if ((fieldLen >=0) && (value.length() > fieldLen)) {
                throw new IllegalArgumentException(
                        String.format("Invalid value length: %d (max: %d)", value.length(), fieldLen));
            }
            // Encoding errors from the buffer are rethrown as IllegalArgumentException carrying
            // the same message, so callers who build a value see only that exception type.
            try {
                stringType.writeField(getParamData(), (fieldLen >= 0) ? fieldLen : value.length(), value, allowCR);
            }
            catch (ProtocolException e) { throw new IllegalArgumentException(e.getMessage()); }
            this.value = value;
        }

        StringParameter(int id, StringType stringType, int fieldLen, String value)
        { this(id, stringType, fieldLen, value, false); }

        /**
         * Replaces each carriage return with a backslash followed by 'r', which keeps the text on
         * one line; the replacement string is doubly escaped because replaceAll treats a backslash
         * there as special.
         */
        @Override
        public final String toString() { return value.replaceAll(Pattern.quote("\r"), "\\\\r"); }

        /**
         * Equality depends on the exact runtime class and the text; the id is not compared, so two
         * instances of the same class with equal text are equal.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if ((o == null) || (getClass() != o.getClass())) return false;
            StringParameter that = (StringParameter) o;
            return Objects.equals(value, that.value);
        }

        @Override
        public int hashCode() { return Objects.hash(value); }
    }

    /**
     * A fixed 100-character field of type A in which each position holds a single status
     * character, decoded through KeyStatus.
     */
    public static class KeyMapParameter extends StringParameter
    {
        static final int FIELD_LEN = 100;

        /**
         * Maps the characters '0', '1' and '2' to statuses; the static block fills MAP once when
         * the enum class is initialized.
         */
        public enum KeyStatus {
            NOT_FOUND('0'),
            FOUND('1'),
            NOT_SUPPORTED('2');

            private static final Map<Character, KeyStatus> MAP = new HashMap<>();
            static {
                for (KeyStatus status : values()) {
                    MAP.put(status.character, status);
                }
            }
            /**
             * Returns null for any character that has no mapped status.
             */
            static KeyStatus getInstance(char c) { return MAP.get(c); }

            private final char character;
            KeyStatus(char character)
            { this.character = character; }
        }

        KeyMapParameter(int id, String value)
        { super(id, StringType.A, FIELD_LEN, value); }

        // throws ProtocolException
        KeyMapParameter(int id, Parameter rawParameter)
        { super(rawParameter, id, StringType.A, FIELD_LEN, FIELD_LEN); }

        /**
         * Accepts positions 0 to FIELD_LEN and returns null when the stored text is shorter than
         * index + 1 or the character is unmapped; e.g. for the text '102', index 1 gives NOT_FOUND
         * and index 3 gives null.
         */
        public final KeyStatus getKeyStatus(int index) {
            if ((index < 0) || (index > FIELD_LEN)) {
                throw new IllegalArgumentException("Invalid position: " + index);
            }
            String value = toString();
            return (value.length() < index + 1) ? null : KeyStatus.getInstance(value.charAt(index));
        }
    }

    /**
     * Parameter whose id is a base id plus an index from 0 to 99; e.g. baseId 0x8100 with index 5
     * gives id 0x8105, and getIndex() returns 5.
     */
    public static class RangedParameter extends Parameter
    {
        static final int MAX_INDEX = 99;

        private final int baseId;

        // throws ProtocolException
        RangedParameter(int baseId, int index, int capacity)
        {
            // The super call must come first in Java, so a combined id above MAX_ID is rejected
            // there before the base and index checks run.
            super(baseId + index, capacity);
            if (baseId < MIN_ID) {
                throw new ProtocolException("baseId cannot be negative");
            }
            if ((index < 0) || (index > MAX_INDEX)) {
                throw new ProtocolException("Invalid index (min: 0, max: %d, passed: %d)", MAX_INDEX, index);
            }
            this.baseId = baseId;
        }

        RangedParameter(int baseId, Parameter rawParameter)
        {
            // Shares the raw parameter's data and accepts it only if its id lies between baseId
            // and baseId + 99.
            super(rawParameter);
            if (baseId < MIN_ID) {
                throw new ProtocolException("baseId cannot be negative");
            }
            if ((getId() < baseId) || (getId() > baseId + MAX_INDEX)) {
                throw new ProtocolException("Unexpected ID: 0x%04x", getId());
            }
            this.baseId = baseId;
        }

        public final int getIndex() { return getId() - baseId; }
    }

    /**
     * Ranged parameter carrying exactly one KSN of KsnParameter.KSN_SIZE bytes; its index comes
     * from the id.
     */
    public static class KsnRangedParameter extends RangedParameter
    {
        // throws ProtocolException
        KsnRangedParameter(int baseId, int index, byte[] ksn)
        {
            // The buffer is sized to exactly one KSN, so the length check has to pass before the
            // write.
            super(baseId, index, KsnParameter.KSN_SIZE);
            if (ksn.length != KsnParameter.KSN_SIZE) {
                throw new ProtocolException("Invalid KSN length (expected: %d, passed: %d)",
                        KsnParameter.KSN_SIZE, ksn.length);
            }
            getParamData().write(ksn);
        }

        // throws ProtocolException
        KsnRangedParameter(int baseId, Parameter rawParameter)
        { super(baseId, rawParameter); }

        /**
         * Copies out all remaining bytes and then restores the read position, so repeated calls
         * return the same KSN.
         */
        public final byte[] getKsn() {
            Buffer.State state = getParamData().mark();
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

        /**
         * Compares the index and the KSN bytes; the base id is not compared, so entries from
         * different ranges with the same index and KSN are equal.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if ((o == null) || (getClass() != o.getClass())) return false;
            KsnRangedParameter that = (KsnRangedParameter) o;
            return (getIndex() == that.getIndex()) && Arrays.equals(getKsn(), that.getKsn());
        }

        @Override
        public int hashCode() {
            // Combines the index and the KSN content, matching what equals compares.
            int result = Objects.hash(getIndex());
            result = 31 * result + Arrays.hashCode(getKsn());
            return result;
        }
    }

    /**
     * Non-negative amount of at most 12 decimal digits, stored as a 12-character numeric field;
     * equality, hashing and ordering use only the number.
     */
    public static class AmountParameter extends Parameter implements Comparable<AmountParameter>
    {
        final long amount;

        AmountParameter(int id, long amount)
        {
            super(id, 12);
            if (amount < 0) {
                throw new IllegalArgumentException("Negative amount");
            }
            // 999999999999 is the largest value that fits in 12 digits, so the 12-wide writeN
            // below always has room.
            if (amount > 999999999999L) {
                throw new IllegalArgumentException("Amount is too big");
            }
            this.amount = amount;
            getParamData().writeN(12, amount);
        }

        // throws ProtocolException
        AmountParameter(int expectedId, Parameter rawParameter)
        {
            // Uses the one-argument base constructor and checks the id here, so the mismatch
            // message can also report the expected id.
            super(rawParameter);
            if (getId() != expectedId) {
                throw new ProtocolException("Unexpected ID: 0x%04X (expected: 0x%04X)",
                        getId(), expectedId);
            }

            AbecsBuffer paramData = getParamData();
            Buffer.State state = paramData.mark();
            // The data must be exactly 12 bytes; the length check runs before anything is read,
            // and the read itself sits between mark and reset because the buffer is shared with
            // the raw parameter.
            if (paramData.availableRead() != 12) {
                throw new ProtocolException("Invalid data length: %d (expected: 12)",
                        paramData.availableRead());
            }
            try {
                this.amount = paramData.readN(12).longValue();
            }
            finally { paramData.reset(state); }
        }

        public final long getAmount() { return amount; }

        @Override
        public final String toString() { return String.valueOf(amount); }

        @Override
        public final boolean equals(Object o) {
            if (this == o) return true;
            if ((o == null) || (getClass() != o.getClass())) return false;
            AmountParameter that = (AmountParameter) o;
            return this.amount == that.amount;
        }

        @Override
        public final int hashCode() { return Objects.hash(amount); }

        /**
         * Orders by amount alone, which agrees with equals for instances of the same class.
         */
        @Override
        public int compareTo(AmountParameter amountParameter) {
            return Long.compare(amount, amountParameter.amount);
        }
    }

    /**
     * Opaque byte payload whose size must lie between minSize and maxSize; toString shows it as
     * hexadecimal.
     */
    public static class RawDataParameter extends Parameter
    {
        // throws ProtocolException
        RawDataParameter(int expectedId, Parameter rawParameter, int minSize, int maxSize)
        {
            // Failures here are ProtocolException because the bytes come from a raw parameter; the
            // constructor below throws IllegalArgumentException for the same conditions. The
            // message shows only the bound that applies, e.g. min 10, max 10 and 8 bytes give
            // 'Invalid data size: 8 (expected: 10)'.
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
            int dataSize = getParamData().availableRead();
            if ((dataSize < minSize) || (dataSize > maxSize)) {
                String errorMsg;
                Object[] msgArgs;
                if (minSize == maxSize) {
                    errorMsg = "Invalid data size: %d (expected: %d)";
                    msgArgs = new Object[]{dataSize, minSize};
                }
                else if (minSize == 0) {
                    errorMsg = "Invalid data size: %d (max: %d)";
                    msgArgs = new Object[]{dataSize, maxSize};
                }
                else {
                    errorMsg = "Invalid data size: %d (min: %d, max: %d)";
                    msgArgs = new Object[]{dataSize, minSize, maxSize};
                }
                throw new ProtocolException(errorMsg, msgArgs);
            }
        }

        RawDataParameter(int id, byte[] data, int dataOffset, int dataLen, int minSize, int maxSize)
        {
            // The buffer capacity is maxSize, so the range check below guarantees that writing
            // dataLen bytes fits.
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
            // Rejects a slice that runs past the end of the array, e.g. offset 4 and length 8 on a
            // 10-byte array.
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
            if ((dataLen < minSize) || (dataLen > maxSize)) {
                String errorMsg;
                Object[] msgArgs;
                if (minSize == maxSize) {
                    errorMsg = "Invalid data size: %d (expected: %d)";
                    msgArgs = new Object[]{dataLen, minSize};
                }
                else if (minSize == 0) {
                    errorMsg = "Invalid data size: %d (max: %d)";
                    msgArgs = new Object[]{dataLen, maxSize};
                }
                else {
                    errorMsg = "Invalid data size: %d (min: %d, max: %d)";
                    msgArgs = new Object[]{dataLen, minSize, maxSize};
                }
                throw new IllegalArgumentException(String.format(errorMsg, msgArgs));
            }
            getParamData().write(data, dataOffset, dataLen);
        }

        RawDataParameter(int id, byte[] data, int minSize, int maxSize)
        { this(id, data, 0, (data == null ? 0 : data.length), minSize, maxSize); }

        /**
         * The hex text is decoded first, so the size limits apply to the byte count, e.g. 20 hex
         * characters give 10 bytes.
         */
        RawDataParameter(int id, String hexData, int minSize, int maxSize)
        { this(id, Utils.Hex.fromHex(hexData), minSize, maxSize); }

        /**
         * Returns the remaining bytes and rewinds, so the buffer stays at the same read position
         * for later calls.
         */
        public final byte[] getData() {
            Buffer buffer = getParamData();
            Buffer.State state = buffer.mark();
            try {
                return buffer.readBytes();
            }
            finally { buffer.reset(state); }
        }

        /**
         * Counts the unread bytes; because every reader rewinds, this equals the full payload
         * size.
         */
        public final int getDataLength() { return getParamData().availableRead(); }

        @Override
        public final String toString() { return Utils.Hex.toHex(getData()); }

        @Override
        public final boolean equals(Object o) {
            if (this == o) return true;
            if ((o == null) || (getClass() != o.getClass())) return false;
            RawDataParameter other = (RawDataParameter) o;
            byte[] data = getData();
            byte[] otherData = other.getData();
            return Arrays.equals(data, otherData);
        }

        @Override
        public final int hashCode() { return Arrays.hashCode(getData()); }
    }

    /**
     * Raw data of exactly KSN_SIZE bytes, accepted from a raw parameter, a byte array or hex text.
     */
    public static class KsnParameter extends RawDataParameter
    {
        static final int KSN_SIZE = 10;

        // throws ProtocolException
        KsnParameter(int expectedId, Parameter rawParameter)
        { super(expectedId, rawParameter, KSN_SIZE, KSN_SIZE); }

        // throws IllegalArgumentException
        KsnParameter(int id, byte[] ksn)
        { super(id, ksn, KSN_SIZE, KSN_SIZE); }

        // throws IllegalArgumentException
        KsnParameter(int id, String hexKSN)
        { super(id, hexKSN, KSN_SIZE, KSN_SIZE); }
    }

    public static class DateParameter extends Parameter implements Comparable<DateParameter>
    {
        static final int DATE_LENGTH = 6;    // YYMMDD

        /**
         * Checks a YYMMDD string and returns its ASCII bytes for writing. Characters are checked
         * against AbecsBuffer.RANGE_N first, then the length, then each field in turn;
         * currentFieldName and currentFieldValue track the field being parsed so the catch can
         * name it, e.g. '241305' fails with 'Invalid month: 13'.
         */
        static byte[] validate(String date)
        {
            if ((date == null) || date.isEmpty()) {
                throw new IllegalArgumentException("Null/Empty date");
            }
            byte[] dateBytes = date.getBytes(StandardCharsets.US_ASCII);
            int invalidIndex;
            if ((invalidIndex = Utils.getInvalidIndex(dateBytes, AbecsBuffer.RANGE_N)) != -1) {
                throw new IllegalArgumentException(
                        String.format("Invalid char (0x%02X) at index %d",
                                dateBytes[invalidIndex] & 0xFF, invalidIndex));
            }
            if (date.length() != DATE_LENGTH) {
                throw new IllegalArgumentException(
                        String.format("Invalid date length: %d (expected: %d)", date.length(), DATE_LENGTH));
            }
            String currentFieldName = "";
            String currentFieldValue = "";
            int day;
            int month;
            try {
                int year;
                currentFieldName = "year";
                currentFieldValue = date.substring(0, 2);
                year = Integer.parseInt(currentFieldValue);

                currentFieldName = "month";
                currentFieldValue = date.substring(2, 4);
                month = Integer.parseInt(currentFieldValue);
                if ((month < 1) || (month > 12)) {
                    // A range failure reuses NumberFormatException so that it reaches the same
                    // catch, which names the field.
                    throw new NumberFormatException();
                }

                currentFieldName = "day";
                currentFieldValue = date.substring(4, 6);
                day = Integer.parseInt(currentFieldValue);
                if ((day < 1) || (day > 31)) {
                    throw new NumberFormatException();
                }

                // check the day against the length of the month
                try {
                    // Months not listed here are already bounded by the day <= 31 check above.
                    switch (month) {
                        case 2:
                            // February allows day 29 only when the two-digit year is divisible by
                            // 4: '240229' passes, while '230229' fails with 'Invalid date:
                            // 230229'.
                            if ((day > 29) || ((day == 29) && (year % 4) != 0)) {
                                throw new IllegalArgumentException();
                            }
                            break;
                        case 4:
                        case 6:
                        case 9:
                        case 11:
                            if (day > 30) {
                                throw new IllegalArgumentException();
                            }
                    }
                }
                catch (RuntimeException e) { throw new IllegalArgumentException("Invalid date: " + date); }
            }
            catch (NumberFormatException e) {
                throw new IllegalArgumentException(String.format("Invalid %s: %s", currentFieldName,
                        currentFieldValue));
            }
            return dateBytes;
        }

        final int year;     // 00-99
        final int month;    // 1-12
        final int day;      // 1-31

        DateParameter(int expectedId, Parameter rawParameter)
        {
            // super checks the id and shares the raw buffer, which is why the read below is
            // wrapped in mark and reset.
            super(expectedId, rawParameter);
            AbecsBuffer paramData = getParamData();
            Buffer.State state = paramData.mark();
            if (paramData.availableRead() != DATE_LENGTH) {
                throw new ProtocolException("Invalid data length: %d (expected: %d)",
                        paramData.availableRead(), DATE_LENGTH);
            }
            // The NumberFormatException catch must come before the IllegalArgumentException one
            // because it is a subclass; both become ProtocolException, and reset still runs.
            try {
                // readN yields a number, so leading zeros are lost and %06d restores them: the
                // stored digits 010203 read as 10203 and are formatted back to '010203' before
                // validation.
                String date = String.format("%06d", paramData.readN(DATE_LENGTH).intValue());
                validate(date);
                year = Integer.parseInt(date.substring(0, 2));
                month = Integer.parseInt(date.substring(2, 4));
                day = Integer.parseInt(date.substring(4, 6));
            } catch (NumberFormatException e) {
                throw new ProtocolException("Invalid payload data");
            } catch (IllegalArgumentException e){
                throw new ProtocolException(e.getMessage());
            } finally {
                paramData.reset(state);
            }
        }

        /**
         * validate runs before the fields are parsed, so the substrings are known to be six valid
         * digits.
         */
        DateParameter(int id, String date)
        {
            super(id, DATE_LENGTH);
            byte[] bytes = validate(date);
            getParamData().write(bytes);
            year = Integer.parseInt(date.substring(0, 2));
            month = Integer.parseInt(date.substring(2, 4));
            day = Integer.parseInt(date.substring(4, 6));
        }

        /**
         * The range checks give field-specific messages, and validate then applies the
         * month-length and leap-year rules; e.g. (23, 2, 29) passes here but fails in validate.
         */
        DateParameter(int id, int year, int month, int day)
        {
            super(id, DATE_LENGTH);
            if ((year < 0) || (year > 99)) {
                throw new IllegalArgumentException("Invalid year: " + year);
            }
            if ((month <= 0) || (month > 12)) {
                throw new IllegalArgumentException("Invalid month: " + month);
            }
            if ((day <= 0) || (day > 31)) {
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
         * Uses the current local date, keeping the year modulo 100 and shifting Calendar's
         * zero-based month to 1–12.
         */
        DateParameter(int id) {
            super(id, DATE_LENGTH);
            Calendar c = Calendar.getInstance();
            this.year = c.get(Calendar.YEAR) % 100;
            this.month = c.get(Calendar.MONTH) + 1;
            this.day = c.get(Calendar.DAY_OF_MONTH);
            String date = String.format("%02d%02d%02d", year, month, day);
            byte[] bytes = validate(date);
            getParamData().write(bytes);
        }

        public final String getDate() { return String.format("%02d%02d%02d", year, month, day); }

        public final int getYear() { return year; }

        public final int getMonth() { return month; }

        public final int getDay() { return day; }

        @Override
        public final String toString() { return getDate(); }

        @Override
        public final boolean equals(Object o) {
            if (this == o) return true;
            if ((o == null) || (getClass() != o.getClass())) return false;
            DateParameter that = (DateParameter) o;
            return (this.year == that.year) && (this.month == that.month) && (this.day == that.day);
        }

        @Override
        public final int hashCode() { return Objects.hash(year, month, day); }

        /**
         * Orders by the YYMMDD value as an integer, e.g. 240101 is greater than 231231; with
         * two-digit years, 000101 sorts before 991231.
         */
        @Override
        public final int compareTo(DateParameter dateParameter) {
            int thisValue = Integer.parseInt(getDate());
            int thatValue = Integer.parseInt(dateParameter.getDate());
            return Integer.compare(thisValue, thatValue);
        }
    }

    /**
     * Six-digit HHMMSS value, used either as a time of day or, when isDuration is set, as a span
     * whose hour may go up to 99.
     */
    public static class TimeParameter extends Parameter implements Comparable<TimeParameter>
    {
        static final int TIME_LENGTH = 6;   // HHMMSS

        /**
         * Follows the same steps as DateParameter.validate, and only the hour limit depends on
         * isDuration: '250000' passes as a duration but fails as a time with 'Invalid hour: 25'.
         * No field can be negative, because only digits pass the character check.
         */
        static byte[] validate(String timestamp, boolean isDuration)
        {
            if ((timestamp == null) || timestamp.isEmpty()) {
                throw new IllegalArgumentException("Null/Empty timestamp");
            }
            byte[] timeBytes = timestamp.getBytes(StandardCharsets.US_ASCII);
            int invalidIndex;
            if ((invalidIndex = Utils.getInvalidIndex(timeBytes, AbecsBuffer.RANGE_N)) != -1) {
                throw new IllegalArgumentException(
                        String.format("Invalid char (0x%02X) at index %d",
                                timeBytes[invalidIndex] & 0xFF, invalidIndex));
            }
            if (timestamp.length() != TIME_LENGTH) {
                throw new IllegalArgumentException(
                        String.format("Invalid time length: %d (expected: %d)", timestamp.length(), TIME_LENGTH));
            }
            String currentFieldName = "";
            String currentFieldValue = "";
            try {
                currentFieldName = "hour";
                currentFieldValue = timestamp.substring(0, 2);
                int hour = Integer.parseInt(currentFieldValue);
                if ((hour > 23) && !isDuration) {
                    throw new NumberFormatException();
                }

                currentFieldName = "minute";
                currentFieldValue = timestamp.substring(2, 4);
                int minute = Integer.parseInt(currentFieldValue);
                if (minute > 59) {
                    throw new NumberFormatException();
                }

                currentFieldName = "second";
                currentFieldValue = timestamp.substring(4, 6);
                int second = Integer.parseInt(currentFieldValue);
                if (second > 59) {
                    throw new NumberFormatException();
                }
            }
            catch (NumberFormatException e) {
                throw new IllegalArgumentException(String.format("Invalid %s: %s", currentFieldName,
                        currentFieldValue));
            }
            return timeBytes;
        }

        final int hour;
        final int minute;
        final int second;
        final boolean isDuration;

        // throws ProtocolException
        TimeParameter(int expectedId, boolean isDuration, Parameter rawParameter)
        {
            // As with DateParameter, the numeric read drops leading zeros and %06d restores them,
            // e.g. 000530 reads as 530 and becomes '000530'.
            super(expectedId, rawParameter);
            AbecsBuffer paramData = getParamData();
            Buffer.State state = paramData.mark();
            if (paramData.availableRead() != TIME_LENGTH) {
                throw new ProtocolException("Invalid data length: %d (expected: %d)",
                        paramData.availableRead(), TIME_LENGTH);
            }
            try {
                String timestamp = String.format("%06d", paramData.readN(TIME_LENGTH).intValue());
                validate(timestamp, isDuration);
                this.hour = Integer.parseInt(timestamp.substring(0, 2));
                this.minute = Integer.parseInt(timestamp.substring(2, 4));
                this.second = Integer.parseInt(timestamp.substring(4, 6));
                this.isDuration = isDuration;
            } catch (NumberFormatException e) {
                throw new ProtocolException("Invalid payload data");
            } catch (IllegalArgumentException e){
                throw new ProtocolException(e.getMessage());
            } finally {
                paramData.reset(state);
            }
        }

        // throws IllegalArgumentException
        TimeParameter(int id, boolean isDuration, String timestamp)
        {
            super(id, TIME_LENGTH);
            byte[] bytes = validate(timestamp, isDuration);
            getParamData().write(bytes);
            this.hour = Integer.parseInt(timestamp.substring(0, 2));
            this.minute = Integer.parseInt(timestamp.substring(2, 4));
            this.second = Integer.parseInt(timestamp.substring(4, 6));
            this.isDuration = isDuration;
        }

        // throws IllegalArgumentException
        TimeParameter(int id, boolean isDuration, int hour, int minute, int second)
        {
            super(id, TIME_LENGTH);
            // An hour above 99 is rejected even for a duration, since the field holds only two
            // digits.
            if ((hour < 0) || ((hour > 23) && !isDuration) || (hour > 99)) {
                throw new IllegalArgumentException("Invalid hour: " + hour);
            }
            if ((minute < 0) || (minute > 59)) {
                throw new IllegalArgumentException("Invalid minute: " + minute);
            }
            if ((second < 0) || (second > 59)) {
                throw new IllegalArgumentException("Invalid second: " + second);
            }
            String timestamp = String.format("%02d%02d%02d", hour, minute, second);
            byte[] bytes = validate(timestamp, isDuration);
            getParamData().write(bytes);
            this.hour = hour;
            this.minute = minute;
            this.second = second;
            this.isDuration = isDuration;
        }

        /**
         * Current local time of day, always created as a non-duration.
         */
        TimeParameter(int id) {
            super(id, TIME_LENGTH);
            Calendar c = Calendar.getInstance();
            this.hour = c.get(Calendar.HOUR_OF_DAY);
            this.minute = c.get(Calendar.MINUTE);
            this.second = c.get(Calendar.SECOND);
            this.isDuration = false;
            String date = String.format("%02d%02d%02d", hour, minute, second);
            byte[] bytes = validate(date, false);
            getParamData().write(bytes);
        }

        public String getTime() { return String.format("%02d%02d%02d", hour, minute, second); }

        public final int getHour() { return hour; }

        public final int getMinute() { return minute; }

        public final int getSecond() { return second; }

        final boolean isDuration() { return isDuration; }

        @Override
        public final String toString() { return getTime(); }

        /**
         * isDuration plays no part in equality, hashing or ordering; only hour, minute and second
         * are compared.
         */
        @Override
        public final boolean equals(Object o) {
            if (this == o) return true;
            if ((o == null) || (getClass() != o.getClass())) return false;
            TimeParameter that = (TimeParameter) o;
            return (hour == that.hour) && (minute == that.minute) && (second == that.second);
        }

        @Override
        public final int hashCode() { return Objects.hash(hour, minute, second); }

        /**
         * Compares HHMMSS as integers, e.g. 93000 for 09:30:00 is less than 101500; with
         * fixed-width fields this matches chronological order.
         */
        @Override
        public final int compareTo(TimeParameter timeParameter) {
            int thisValue = Integer.parseInt(getTime());
            int thatValue = Integer.parseInt(timeParameter.getTime());
            return Integer.compare(thisValue, thatValue);
        }
    }

    // this exception is thrown by method readParameter if the factory indicated for the decoding of the parameter
    // throws an exception
    static final class InvalidParameterException extends ProtocolException
    {
        /**
         * The undecoded parameter, kept so that lenient parsing can skip the entry by its data
         * length.
         */
        final Parameter invalidRawParameter;

        InvalidParameterException(Parameter rawParameter, Throwable cause)
        {
            super(cause);
            this.invalidRawParameter = rawParameter;
        }
    }
    /**
     * Reads one entry as id, length and that many data bytes, then returns the registered
     * factory's result for the id, or the raw Parameter if there is no factory. The cast to P is
     * unchecked, so the caller must request the type the factory produces. Unlike other failures,
     * a factory failure leaves the entry consumed.
     */
    static <P extends Parameter> P readParameter(AbecsBuffer buffer)
    {
        Buffer.State state = buffer.mark();
        try {
            // The id and the length are both read as 2-wide fields, the same widths writeInto
            // writes, so a written parameter reads back the same way.
            int id = buffer.readX(2).intValue();
            int len = buffer.readX(2).intValue();
            byte[] storage = buffer.readBytes(len);
            // This rejects ids out of range and data larger than MAX_CAPACITY before any factory
            // sees the entry.
            Parameter rawParameter = new Parameter(id, storage);

            registerDefaultFactories();
            Factory factory;
            synchronized(FACTORY_MAP) { factory = FACTORY_MAP.get(id); }
            if (factory == null) {
                //noinspection unchecked
                return (P) rawParameter;
            }
            try {
                //noinspection unchecked
                return (P) factory.getInstance(rawParameter);
            }
            catch (RuntimeException e) { throw new InvalidParameterException(rawParameter, e); }
        }
        catch (InvalidParameterException e) { throw e; }
        catch (RuntimeException e) {
            // Any other runtime failure, such as short data, rewinds the buffer to where the entry
            // began before rethrowing.
            buffer.reset(state);
            throw e;
        }
    }

    // throws ProtocolException
    static Map<Integer, List<Parameter>> readParameters(AbecsBuffer buffer, boolean preserveBufferData,
                                                        boolean lenient)
    {
        // Each block is a 3-digit numeric length followed by entries that fill it; results are
        // grouped by id in first-seen order, and repeated ids keep their arrival order. With
        // preserveBufferData the buffer is rewound in finally, even on success; with lenient, an
        // entry whose factory fails is left out of the map but still consumed.
        Buffer.State state = (preserveBufferData ? buffer.mark() : null);
        Map<Integer, List<Parameter>> parameters = new LinkedHashMap<>();
        try {
            while (buffer.availableRead() > 0) {
                int rspLen = buffer.readN(3).intValue();
                while (rspLen > 0) {
                    Parameter param;
                    try {
                        param = readParameter(buffer);
                        List<Parameter> paramList = parameters.get(param.getId());
                        if (paramList == null) {
                            paramList = new ArrayList<>();
                            parameters.put(param.getId(), paramList);
                        }
                        paramList.add(param);
                    }
                    catch (InvalidParameterException e) {
                        if (lenient) {
                            param = e.invalidRawParameter;
                        }
                        else { throw (ProtocolException) e.getCause(); }
                    }
                    // Each entry uses its data length plus 4 for the two header fields; e.g. a
                    // block length of 20 with two 6-byte entries goes 20 to 10 to 0. This works
                    // because typed parameters leave the shared buffer unread.
                    rspLen -= (param.getParamData().availableRead() + 4);
                }
            }
            return parameters;
        } finally {
            if (state != null) buffer.reset(state);
        }
    }

    private final int id;
    /**
     * Holds the value's bytes; typed parameters built from a raw one share this same buffer
     * object.
     */
    private final AbecsBuffer paramData;

    // throws ProtocolException
    Parameter(int id, byte[] paramData) throws ProtocolException
    {
        if ((id < MIN_ID) || (id > MAX_ID)) {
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

    // throws ProtocolException
    Parameter(int expectedId, Parameter rawParameter)
    {
        // Delegates to the sharing constructor and then enforces the id, reporting a mismatch as
        // ProtocolException with the received id.
        this(rawParameter);
        if (expectedId != rawParameter.getId()) {
            throw new ProtocolException("Unexpected ID: 0x%04x", rawParameter.getId());
        }
    }

    // throws IllegalArgumentException
    protected Parameter(Parameter rawParameter)
    {
        if (rawParameter == null) {
            throw new IllegalArgumentException("Missing raw parameter");
        }
        id = rawParameter.id;
        // Shares the raw parameter's buffer object instead of copying it, so every read through
        // either one must restore the position.
        this.paramData = rawParameter.paramData;
    }

    // throws ProtocolException
    protected Parameter(int id) throws ProtocolException
    { this(id, MAX_CAPACITY); }

    // throws ProtocolException
    protected Parameter(int id, int capacity)
    {
        // Allocates an empty buffer of the given capacity for a parameter that will be built by
        // writing; a capacity above MAX_CAPACITY is a ProtocolException.
        if ((id < MIN_ID) || (id > MAX_ID)) {
            throw new ProtocolException(String.format("Invalid id: 0x%04x", id));
        }
        if (capacity > MAX_CAPACITY) {
            throw new ProtocolException("Maximum capacity for a parameter exceeded");
        }
        this.id = id;
        this.paramData = new AbecsBuffer(capacity);
    }

    public final int getId() { return id; }

    protected final AbecsBuffer getParamData() { return paramData; }

    // throws ProtocolException
    final void writeInto(AbecsBuffer buffer)
    {
        // Writes the id, the data length and the data; if any write fails, the target buffer is
        // rewound to its marked state so it never holds a partial entry, and the exception is
        // rethrown.
        Buffer.State state = buffer.mark();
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
