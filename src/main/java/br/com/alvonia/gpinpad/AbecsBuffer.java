package br.com.alvonia.gpinpad;

import br.com.alvonia.gpinpad.Utils.StringUtils;
import br.com.alvonia.gpinpad.Utils.UByteRange;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;

/**
 * The ABECS Buffer class serves the purpose of building and parsing ABECS-compliant data sets.
 * It stores data up to the maximum ABECS transaction data size ({@link #MAX_CAPACITY}) on top of the circular
 * {@link Buffer}, whose read and write cursors are advanced as data is read from or written to the buffer.
 * <p>
 * The buffer has an internal state that allows you to check if the buffer is empty. When data is written to the buffer,
 * the current state becomes <code>false</code>. When data is read from the buffer, it becomes <code>true</code>.
 * Failed read and write operations do not change its current state.
 * </p>
 */
public class AbecsBuffer extends Buffer {

    /** Empty byte array */
    private static final byte[] EMPTY_RAW = new byte[0];

    /** The ABECS 'a' character set range */
    static final UByteRange RANGE_A = new UByteRange(0x20, 0x7E);

    /** The ABECS 's' character set range */
    static final UByteRange RANGE_S = new UByteRange(0x20, 0xFF);

    /** The ABECS 'n' character set range */
    static final UByteRange RANGE_N = new UByteRange(0x30, 0x39);

    /** The ABECS 'h' character set ranges */
    static final UByteRange[] HEX_RANGES = {
        new UByteRange(0x30, 0x39),
        new UByteRange(0x41, 0x46),
        new UByteRange(0x61, 0x66)
    };

    /** Maximum capacity for ABECS data */
    public static final int MAX_CAPACITY = 2049;

    /**
     * Constructs empty buffer with maximum capacity
     */
    public AbecsBuffer() {
        // The default buffer uses the largest capacity ABECS data allows.
        this(MAX_CAPACITY);
    }

    /**
     * Constructs empty buffer
     * @param capacity The capacity of the buffer
     * @throws IllegalArgumentException If argument exceeds maximum capacity
     */
    public AbecsBuffer(int capacity) {
        // Java requires the superclass call first, so storage of the requested size is allocated
        // before the capacity check runs and may throw.
        super(capacity);
        if (capacity > MAX_CAPACITY) {
            throw new IllegalArgumentException("Maximum capacity exceeded");
        }
    }

    /**
     * Constructs buffer for storing contents
     * @param storage The storage to be used for contents
     * @param empty The empty argument for internal state control
     * @throws IllegalArgumentException If argument exceeds maximum capacity
     */
    public AbecsBuffer(byte[] storage, boolean empty) {
        // The given array becomes the storage directly; the size check runs only after the
        // superclass has taken it.
        super(storage, empty);
        if (storage.length > MAX_CAPACITY) {
            throw new IllegalArgumentException("Maximum capacity exceeded");
        }
    }

    ////////////////////////
    // Data type handling //
    ////////////////////////

    /**
     * Writes ABECS <code>AS</code> data.
     * A call to this method is atomic, therefore if a runtime exception is thrown then no data will be written onto
     * the buffer.
     * @param len The exact number of bytes of this field.
     * If the provided string is shorter than this field, the remaining bytes will be filled with spaces.
     * @param as The string data to be written
     * @param minChar The minimum character in the allowed range
     * @param maxChar The maximum character in the allowed range
     * @param allowCR If this type allows <code>'\r'</code> characters
     * @return The object itself
     * @throws IllegalArgumentException If the length is negative
     * @throws ProtocolException If the provided string contains unsupported characters
     * @throws OverflowException If the array has not enough space for the complete data
     */
    private AbecsBuffer writeAS(int len, String as, int minChar, int maxChar, boolean allowCR)
        throws ProtocolException, OverflowException {

        // The mark is taken before any validation so that a RuntimeException at any step,
        // including running out of room while padding, restores both cursors and the empty flag.
        State prev = mark();
        try {
            if (len < 0) {
                throw new IllegalArgumentException("Length is negative");
            }
            // A null string is treated as empty, so the field is written as all spaces.
            if (as == null) {
                as = "";
            }
            // ISO-8859-1 maps each char to exactly one byte, so the byte count equals the char
            // count. Chars outside Latin-1 are encoded by Java as '?' (0x3F), which lies inside
            // the 'a' and 's' ranges.
            byte[] bytes = as.getBytes(StandardCharsets.ISO_8859_1);
            // The check is against the field length, not the free space; a lack of buffer room is
            // reported later by write and rolled back.
            if (bytes.length > len) {
                throw new OverflowException("Field does not have enough room for data");
            }

            // CR (0x0D) lies outside both the 'a' and 's' ranges, so it is accepted as a separate
            // one-value range only when allowCR is set.
            UByteRange charRange = new UByteRange(minChar, maxChar);
            UByteRange[] allowedChars =
                allowCR ? new UByteRange[] {charRange, new UByteRange(13)} : new UByteRange[] {charRange};

            int i;
            if ((i = Utils.getInvalidIndex(bytes, allowedChars)) != -1) {
                throw new ProtocolException(
                    "Invalid character (0x%02X) at position %d", bytes[i] & 0xFF, i);
            }

            // Data comes first and spaces fill the rest, so the field is left-aligned: len 5 with
            // "AB" gives "AB   ".
            write(bytes);
            int diff = len - bytes.length;
            for (int j = 0; j < diff; j++) {
                write((byte) 0x20);
            }

            return this;

        } catch (RuntimeException e) {
            reset(prev);
            throw e;
        }
    }

    /**
     * Reads ABECS <code>AS</code> data.
     * A call to this method is atomic, therefore if a runtime exception is thrown then no data will be consumed.
     * @param len The exact number of bytes of this field
     * @param minChar The minimum character in the allowed range
     * @param maxChar The maximum character in the allowed range
     * @param allowCR If this type allows <code>'\r'</code> characters
     * @return The parsed string
     * @throws IllegalArgumentException If the length is negative
     * @throws ProtocolException If the provided string contains unsupported characters
     * @throws UnderflowException If the array has not enough space for the complete data to be read
     */
    private String readAS(int len, int minChar, int maxChar, boolean allowCR)
        throws ProtocolException, UnderflowException {

        // The mark allows the read cursor to be restored when the data is consumed and then
        // rejected as invalid.
        State prev = mark();
        try {
            if (len < 0) {
                throw new IllegalArgumentException("Length is negative");
            }

            // This explicit check reports the requested and available lengths before any byte is
            // consumed.
            int available = availableRead();
            if (available < len) {
                throw new UnderflowException(
                    "Buffer does not have enough data (requested: %d, available: %d)", len, available);
            }

            byte[] asciiData = new byte[len];
            // The bytes are consumed before validation; on an invalid byte the catch block
            // restores the cursor.
            read(asciiData);

            UByteRange charRange = new UByteRange(minChar, maxChar);
            UByteRange[] allowedChars =
                allowCR ? new UByteRange[] {charRange, new UByteRange(13)} : new UByteRange[] {charRange};

            int i;
            if ((i = Utils.getInvalidIndex(asciiData, allowedChars)) != -1) {
                throw new ProtocolException(
                    "Invalid character (0x%02X) at position %d", asciiData[i] & 0xFF, i);
            }

            // The right trim removes the space padding, so "AB   " comes back as "AB"; real
            // trailing spaces in the data are removed as well.
            return StringUtils.rtrim(new String(asciiData, StandardCharsets.ISO_8859_1));

        } catch (RuntimeException e) {
            reset(prev);
            throw e;
        }
    }

    /**
     * Writes ABECS <code>A</code> data.
     * A call to this method is atomic, therefore if a runtime exception is thrown then no data will be written onto
     * the buffer.
     * @param len The exact number of bytes of this field.
     * If the provided string is shorter than this field, the remaining bytes will be filled with spaces.
     * @param a The string data to be written
     * @return The object itself
     * @throws IllegalArgumentException If the length is negative
     * @throws ProtocolException If the provided string contains unsupported characters
     * @throws OverflowException If the array has not enough space for the complete data
     * @see #writeAS(int, String, int, int, boolean)
     */
    public final AbecsBuffer writeA(int len, String a)
        throws ProtocolException, OverflowException {

        return writeA(len, a, false);
    }

    /**
     * Writes ABECS <code>A</code> data.
     * A call to this method is atomic, therefore if a runtime exception is thrown then no data will be written onto
     * the buffer.
     * @param len The exact number of bytes of this field.
     * If the provided string is shorter than this field, the remaining bytes will be filled with spaces.
     * @param a The string data to be written
     * @param allowCR If this type allows <code>'\r'</code> characters
     * @return The object itself
     * @throws IllegalArgumentException If the length is negative
     * @throws ProtocolException If the provided string contains unsupported characters
     * @throws OverflowException If the array has not enough space for the complete data
     * @see #writeAS(int, String, int, int, boolean)
     */
    public final AbecsBuffer writeA(int len, String a, boolean allowCR)
        throws ProtocolException, OverflowException {

        // The 'a' range is 0x20 to 0x7E, printable ASCII only.
        return writeAS(len, a, RANGE_A.min, RANGE_A.max, allowCR);
    }

    /**
     * Reads ABECS <code>A</code> data
     * A call to this method is atomic, therefore if a runtime exception is thrown then no data will be consumed.
     * @param len The exact number of bytes of this field
     * @return The parsed string
     * @throws IllegalArgumentException If the length is negative
     * @throws ProtocolException If the provided string contains unsupported characters
     * @throws UnderflowException If the array has not enough space for the complete data to be read
     * @see #readAS(int, int, int, boolean)
     */
    public final String readA(int len)
        throws ProtocolException, UnderflowException {

        return readA(len, false);
    }

    /**
     * Reads ABECS <code>A</code> data
     * A call to this method is atomic, therefore if a runtime exception is thrown then no data will be consumed.
     * @param len The exact number of bytes of this field
     * @param allowCR If this type allows <code>'\r'</code> characters
     * @return The parsed string
     * @throws IllegalArgumentException If the length is negative
     * @throws ProtocolException If the provided string contains unsupported characters
     * @throws UnderflowException If the array has not enough space for the complete data to be read
     * @see #readAS(int, int, int, boolean)
     */
    public final String readA(int len, boolean allowCR)
        throws ProtocolException, UnderflowException {

        return readAS(len, RANGE_A.min, RANGE_A.max, allowCR);
    }

    /**
     * Writes ABECS <code>S</code> data.
     * A call to this method is atomic, therefore if a runtime exception is thrown then no data will be written onto
     * the buffer.
     * @param len The exact number of bytes of this field.
     * If the provided string is shorter than this field, the remaining bytes will be filled with spaces.
     * @param s The string data to be written
     * @return The object itself
     * @throws IllegalArgumentException If the length is negative
     * @throws ProtocolException If the provided string contains unsupported characters
     * @throws OverflowException If the array has not enough space for the complete data
     * @see #writeAS(int, String, int, int, boolean)
     */
    public final AbecsBuffer writeS(int len, String s)
        throws ProtocolException, OverflowException {

        return writeS(len, s, false);
    }

    /**
     * Writes ABECS <code>S</code> data.
     * A call to this method is atomic, therefore if a runtime exception is thrown then no data will be written onto
     * the buffer.
     * @param len The exact number of bytes of this field.
     * If the provided string is shorter than this field, the remaining bytes will be filled with spaces.
     * @param s The string data to be written
     * @param allowCR If this type allows <code>'\r'</code> characters
     * @return The object itself
     * @throws IllegalArgumentException If the length is negative
     * @throws ProtocolException If the provided string contains unsupported characters
     * @throws OverflowException If the array has not enough space for the complete data
     * @see #writeAS(int, String, int, int, boolean)
     */
    public final AbecsBuffer writeS(int len, String s, boolean allowCR)
        throws ProtocolException, OverflowException {

        // The 's' range is 0x20 to 0xFF, which also admits Latin-1 bytes above 0x7F.
        return writeAS(len, s, RANGE_S.min, RANGE_S.max, allowCR);
    }

    /**
     * Reads ABECS <code>S</code> data
     * A call to this method is atomic, therefore if a runtime exception is thrown then no data will be consumed.
     * @param len The exact number of bytes of this field
     * @return The parsed string
     * @throws IllegalArgumentException If the length is negative
     * @throws ProtocolException If the provided string contains unsupported characters
     * @throws UnderflowException If the array has not enough space for the complete data to be read
     * @see #readAS(int, int, int, boolean)
     */
    public final String readS(int len)
        throws ProtocolException, UnderflowException {

        return readS(len, false);
    }

    /**
     * Reads ABECS <code>S</code> data
     * A call to this method is atomic, therefore if a runtime exception is thrown then no data will be consumed.
     * @param len The exact number of bytes of this field
     * @param allowCR If this type allows <code>'\r'</code> characters
     * @return The parsed string
     * @throws IllegalArgumentException If the length is negative
     * @throws ProtocolException If the provided string contains unsupported characters
     * @throws UnderflowException If the array has not enough space for the complete data to be read
     * @see #readAS(int, int, int, boolean)
     */
    public final String readS(int len, boolean allowCR)
        throws ProtocolException, UnderflowException {

        return readAS(len, RANGE_S.min, RANGE_S.max, allowCR);
    }

    /**
     * Writes ABECS <code>N</code> data as a string.
     * Only numeric data (decimal ASCII digits) are allowed for this type.
     * A call to this method is atomic, therefore if a runtime exception is thrown then no data will be written onto
     * the buffer.
     * @param len The exact number of bytes of this field.
     * If the provided string is shorter than this field, the remaining bytes will be filled with left zeros.
     * @param n The numeric data to be written
     * @return The object itself
     * @throws IllegalArgumentException If the length is negative
     * @throws ProtocolException If the provided string contains unsupported characters
     * @throws OverflowException If the array has not enough space for the complete data
     */
    public AbecsBuffer writeN(int len, String n)
        throws ProtocolException, OverflowException {

        // The same rollback pattern as writeAS applies: any RuntimeException restores the state
        // taken here.
        State prev = mark();
        try {
            if (len < 0) {
                throw new IllegalArgumentException("Length is negative");
            }
            if (n == null) {
                n = "";
            }
            // US-ASCII encodes non-ASCII chars as '?', which the digit check below then rejects.
            byte[] bytes = n.getBytes(StandardCharsets.US_ASCII);
            if (bytes.length > len) {
                throw new OverflowException("Number length (%d) is greater than field length (%d)", bytes.length, len);
            }
            int i;
            // Only 0x30 to 0x39 are accepted; signs, spaces and decimal points are rejected.
            if ((i = Utils.getInvalidIndex(bytes, RANGE_N)) != -1) {
                throw new ProtocolException("Invalid character (0x%02X) at position %d", bytes[i] & 0xFF, i);
            }

            // Zero padding goes before the digits, so the field is right-aligned: len 6 with "42"
            // gives "000042".
            int diff = len - bytes.length;
            for (int j = 0; j < diff; j++) {
                write((byte) 0x30);
            }

            write(bytes);

            return this;

        } catch (RuntimeException e) {
            reset(prev);
            throw e;
        }
    }

    /**
     * Writes ABECS <code>N</code> data as a {@code long} data type.
     * Only numeric data (decimal ASCII digits) are allowed for this type.
     * A call to this method is atomic, therefore if a runtime exception is thrown then no data will be written onto
     * the buffer.
     * @param len The exact number of bytes of this field.
     * If the provided long data is shorter than this field, the remaining bytes will be filled with left zeros.
     * @param n The numeric data to be written
     * @return The object itself
     * @throws OverflowException If the array has not enough space for the complete data
     * @see #writeN(int, String)
     */
    public final AbecsBuffer writeN(int len, long n)
        throws OverflowException {

        // A negative value formats with a leading '-', which the digit check in writeN(int,
        // String) rejects.
        return writeN(len, String.format("%d", n));
    }

    /**
     * Writes ABECS <code>N</code> data as a {@link BigInteger} data type.
     * Only numeric data (decimal ASCII digits) are allowed for this type.
     * A call to this method is atomic, therefore if a runtime exception is thrown then no data will be written onto
     * the buffer.
     * @param len The exact number of bytes of this field.
     * If the provided numeric data is shorter than this field, the remaining bytes will be filled with left zeros.
     * @param n The numeric data to be written
     * @return The object itself
     * @throws OverflowException If the array has not enough space for the complete data
     * @see #writeN(int, String)
     */
    public final AbecsBuffer writeN(int len, BigInteger n)
        throws OverflowException {

        // A null value becomes an empty string, so the field is written as all zeros.
        return writeN(len, n==null ? "" : n.toString());
    }

    /**
     * Reads ABECS <code>N</code> data as a {@link BigInteger} data type.
     * Only numeric data (decimal ASCII digits) are allowed for this type.
     * A call to this method is atomic, therefore if a runtime exception is thrown then no data will be consumed.
     * @param len The exact number of bytes of this field
     * @return The parsed numeric data
     * @throws IllegalArgumentException If the length is negative
     * @throws ProtocolException If the array contains any non-numeric character
     * @throws UnderflowException If the array has not enough length for the complete data to be read
     * @see #readN(int, boolean)
     */
    public final BigInteger readN(int len)
        throws ProtocolException, UnderflowException {

        String strN = readN(len, true);
        // A field of all zeros trims to an empty string, so it is mapped to zero explicitly; new
        // BigInteger cannot parse an empty string.
        return strN.isEmpty() ? BigInteger.valueOf(0L) : new BigInteger(strN);
    }

    /**
     * Reads ABECS <code>N</code> data as a String data type.
     * Only numeric data (decimal ASCII digits) are allowed for this type.
     * A call to this method is atomic, therefore if a runtime exception is thrown then no data will be consumed.
     * @param len The exact number of bytes of this field
     * @param trimPadding If left zero padding should be removed
     * @return The parsed numeric data
     * @throws IllegalArgumentException If the length is negative
     * @throws ProtocolException If the array contains any non-numeric character
     * @throws UnderflowException If the array has not enough length for the complete data to be read
     * @see #readN(int)
     */
    public final String readN(int len, boolean trimPadding)
        throws ProtocolException, UnderflowException {

        State prev = mark();
        try {
            if (len < 0) {
                throw new IllegalArgumentException("Length is negative");
            }

            int available = availableRead();
            if (available < len) {
                throw new UnderflowException(
                    "Buffer does not have enough data (requested: %d, available: %d)", len, available);
            }

            byte[] bytes = new byte[len];
            read(bytes);

            int i;
            if ((i = Utils.getInvalidIndex(bytes, RANGE_N)) != -1) {
                throw new ProtocolException("Invalid byte (0x%02X) at index %d", bytes[i] & 0xFF, i);
            }

            String strN;
            if (trimPadding) {
                // Leading zeros are stripped: "000042" becomes "42", and "000000" becomes "".
                strN = StringUtils.ltrim(new String(bytes, StandardCharsets.US_ASCII), '0');
            } else {
                strN = new String(bytes, StandardCharsets.US_ASCII);
            }
            return strN;
        } catch (RuntimeException e) {
            reset(prev);
            throw e;
        }
    }

    /**
     * Writes ABECS <code>H</code> data.
     * Hex data is converted to uppercase, if necessary. Pad bytes will be zero ({@code 0x30}).
     * A call to this method is atomic, therefore if a runtime exception is thrown then no data will be written onto
     * the buffer.
     * @param len The exact number of bytes of this field
     * @param h The hex data to be written
     * @param hOff The offset where to get data from the given byte array
     * @param hLen The number of actual bytes to be read and written
     * @return The object itself
     * @throws IllegalArgumentException If the length is negative
     * @throws IllegalArgumentException If the length is not even
     * @throws ProtocolException If the provided string contains unsupported characters
     * @throws OverflowException If the array has not enough space for the complete data
     * @see #writeH(int, String)
     */
    public final AbecsBuffer writeH(int len, byte[] h, int hOff, int hLen)
        throws OverflowException {

        // A null array is handled as empty, so the field is written as all '0' pad characters.
        if (h == null) {
            h = EMPTY_RAW;
        }
        // Bytes are converted to hex text first, then validated, padded and written by the string
        // overload.
        String hexString = Utils.Hex.toHex(h, hOff, hLen, "");
        return writeH(len, hexString);
    }

    /**
     * Writes ABECS <code>H</code> data.
     * Hex data is converted to uppercase, if necessary. Pad bytes will be zero ({@code 0x30}).
     * A call to this method is atomic, therefore if a runtime exception is thrown then no data will be written onto
     * the buffer.
     * @param len The exact number of bytes of this field
     * @param h The hex data to be written
     * @return The object itself
     * @throws IllegalArgumentException If the length is negative
     * @throws IllegalArgumentException If the length is not even
     * @throws ProtocolException If the provided string contains unsupported characters
     * @throws OverflowException If the array has not enough space for the complete data
     * @see #writeH(int, String)
     */
    public final AbecsBuffer writeH(int len, byte[] h)
        throws OverflowException {

        if (h == null) {
            h = EMPTY_RAW;
        }
        // The whole array is used; each byte becomes two hex characters, so it must have at most
        // len / 2 bytes.
        return writeH(len, h, 0, h.length);
    }

    /**
     * Writes ABECS <code>H</code> data using a string.
     * Hex data is converted to uppercase, if necessary. Pad bytes will be zero ({@code 0x30}).
     * A call to this method is atomic, therefore if a runtime exception is thrown then no data will be written onto
     * the buffer.
     * @param len The exact number of bytes of this field
     * @param h The hex data to be written
     * @return The object itself
     * @throws IllegalArgumentException If the length is negative
     * @throws IllegalArgumentException If the length is not even
     * @throws ProtocolException If the provided string contains unsupported characters
     * @throws OverflowException If the array has not enough space for the complete data
     */
    public final AbecsBuffer writeH(int len, String h)
        throws ProtocolException, OverflowException {

        // Here the mark is taken before null is handled; neither step changes the buffer.
        State prev = mark();

        if (h == null) {
            h = "";
        }
        try {
            if (len < 0) {
                throw new IllegalArgumentException("Length is negative");
            }
            // An even length makes the field hold a whole number of bytes once decoded.
            if ((len % 2) != 0) {
                throw new IllegalArgumentException("Field length is not even");
            }
            byte[] bytes = h.getBytes(StandardCharsets.US_ASCII);
            if (bytes.length > len) {
                throw new OverflowException("Field length is not enough for given data");
            }
            int i;
            // Lowercase a–f is accepted here and converted to uppercase below.
            if ((i = Utils.getInvalidIndex(bytes, HEX_RANGES)) != -1) {
                throw new ProtocolException("Invalid character (0x%02X) at position %d", bytes[i] & 0xFF, i);
            }
            // The '0' padding is written before the data, so odd-length input stays numerically
            // aligned: "ABC" in a 4-character field gives "0ABC".
            int diff = len - bytes.length;
            for (int j = 0; j < diff; j++) {
                write((byte) 0x30);
            }

            // Convert hex string to uppercase
            int ub;
            // The conversion runs only after validation, so only 'a'–'f' (0x61–0x66) are shifted
            // down by 0x20 to 'A'–'F'.
            for (i = 0; i < bytes.length; i++) {
                ub = bytes[i];
                if (ub >= 0x61 && ub <= 0x66) {
                    bytes[i] = (byte) (ub - 0x20);
                }
            }

            write(bytes);

            return this;
        } catch (RuntimeException e) {
            reset(prev);
            throw e;
        }
    }

    /**
     * Reads ABECS <code>H</code> data as a String data type.
     * Only hex data (hexadecimal ASCII digits) are allowed for this type
     * A call to this method is atomic, therefore if a runtime exception is thrown then no data will be consumed.
     * @param len The exact number of bytes of this field
     * @param trimPadding If left pad bytes should be removed
     * @return The parsed hex data
     * @throws IllegalArgumentException If the length is negative
     * @throws IllegalArgumentException If the length is not even
     * @throws ProtocolException If the array contains any non-hex character
     * @throws UnderflowException If the array has not enough length for the complete data to be read
     * @see #readH(int)
     */
    public final String readH(int len, boolean trimPadding)
        throws ProtocolException, UnderflowException {

        State prev = mark();
        try {
            if (len < 0) {
                throw new IllegalArgumentException("Length is negative");
            }
            if ((len % 2) != 0) {
                throw new IllegalArgumentException("Field length is not even");
            }

            // readBytes throws UnderflowException when there is too little data; the catch block
            // then restores the state.
            byte[] asciiData = readBytes(len);

            int i;
            if ((i = Utils.getInvalidIndex(asciiData, HEX_RANGES)) != -1) {
                throw new ProtocolException("Invalid character (0x%02X) at position %d", asciiData[i] & 0xFF, i);
            }
            String strH;
            if (trimPadding) {
                // Trimming leading zeros can leave an odd length, so one '0' is added back to keep
                // whole bytes: "000A0B" becomes "A0B", then "0A0B".
                strH = StringUtils.ltrim(new String(asciiData, StandardCharsets.US_ASCII), '0');
                if ((strH.length() % 2) != 0) {
                    strH = "0" + strH;
                }
            } else {
                strH = new String(asciiData, StandardCharsets.US_ASCII);
            }
            return strH;

        } catch (RuntimeException e) {
            reset(prev);
            throw e;
        }
    }

    /**
     * Reads ABECS <code>H</code> data as a raw byte data type.
     * Only hex data (hexadecimal ASCII digits) are allowed for this type
     * A call to this method is atomic, therefore if a runtime exception is thrown then no data will be consumed.
     * @param len The exact number of ASCII bytes of the field
     * @return The parsed hex data
     * @throws IllegalArgumentException If the length is negative
     * @throws IllegalArgumentException If the length is not even
     * @throws ProtocolException If the array contains any non-hex character
     * @throws UnderflowException If the array has not enough length for the complete data to be read
     * @see #readH(int, boolean)
     */
    public final byte[] readH(int len)
        throws ProtocolException, UnderflowException {

        // The padding is kept so the result has exactly len / 2 bytes.
        return Utils.Hex.fromHex(readH(len, false));
    }

    /**
     * Writes ABECS numeric hex data
     * This command allows numeric values much bigger than the maximum {@code long} can handle.
     * Use this method if you have only {@code long} numeric data to be written.
     * A call to this method is atomic, therefore if a runtime exception is thrown then no data will be written onto
     * the buffer.
     * @param len The exact number of unsigned bytes of the field
     * @param x The numeric data
     * @return The object itself
     * @throws IllegalArgumentException If the length is negative
     * @throws OverflowException If the provided number is greater than the maximum capacity of the field
     * @see #writeX(int, BigInteger)
     */
    public final AbecsBuffer writeX(int len, long x)
        throws OverflowException {

        // The value is converted through its decimal string into a BigInteger, and all range
        // checks happen in the BigInteger overload.
        return writeX(len, new BigInteger(Long.toString(x)));
    }

    /**
     * Writes ABECS numeric hex data
     * This command allows numeric values much bigger than the maximum {@code long} can handle.
     * A call to this method is atomic, therefore if a runtime exception is thrown then no data will be written onto
     * the buffer.
     * @param len The exact number of unsigned bytes of the field
     * @param x The numeric data
     * @return The object itself
     * @throws IllegalArgumentException If the length is negative
     * @throws OverflowException If the provided number is greater than the maximum capacity of the field
     */
    public final AbecsBuffer writeX(int len, BigInteger x)
        throws OverflowException {

        State prev = mark();
        try {
            if (len < 0) {
                throw new IllegalArgumentException("Length is negative");
            }

            byte[] hexnum;
            try {
                // Any RuntimeException from the conversion, such as a value that does not fit in
                // len * 8 bits, is rethrown as OverflowException. A null value produces len zero
                // bytes.
                hexnum = (x == null ? EMPTY_RAW : Utils.toUnsignedByteArray(x, len * 8));
            } catch (RuntimeException e) {
                throw new OverflowException(e, "Field length is not enough for given data");
            }
            // If the conversion returns fewer than len bytes, zero bytes are added first, giving a
            // big-endian field: len 4 with 0x1234 gives 00 00 12 34.
            for (int i = 0; i < (len - hexnum.length); i++) {
                write((byte) 0x00);
            }
            write(hexnum);
            return this;

        } catch (RuntimeException e) {
            reset(prev);
            throw e;
        }
    }

    /**
     * Reads an ABECS numeric hex data
     * This command allows numeric values much bigger than the maximum {@code long} can handle.
     * A call to this method is atomic, therefore if a runtime exception is thrown then no data will be consumed.
     * @param len The exact number of unsigned bytes of the field
     * @return The numeric data
     * @throws IllegalArgumentException If the length is negative
     * @throws UnderflowException If the array has not enough length for the complete field data
     */
    public final BigInteger readX(int len)
        throws UnderflowException {

        // The mark allows the consumed bytes to be restored if the conversion fails.
        State prev = mark();
        try {
            if (len < 0) {
                throw new IllegalArgumentException("Length is negative");
            }
            // new BigInteger(byte[]) reads two's complement, so a leading byte of 0x80 or more
            // gives a negative value; toUnsigned with len * 8 bits brings it back into range. new
            // BigInteger rejects an empty array, so len 0 throws and the read is rolled back.
            return Utils.toUnsigned(new BigInteger(readBytes(len)), len * 8);
        } catch (RuntimeException e) {
            reset(prev);
            throw e;
        }
    }

    /**
     * Writes ABECS <code>B</code> data using a hex string.
     * A call to this method is atomic, therefore if a runtime exception is thrown then no data will be written onto
     * the buffer.
     * @param b The hex string representing the byte data
     * @return The object itself
     * @throws OverflowException If the given byte array is bigger than the remaining storage capacity
     * @see #writeB(byte[], int, int)
     */
    public final AbecsBuffer writeB(String b)
        throws OverflowException {

        // A null string is handled as empty, which writes nothing.
        if (b == null) {
            b = "";
        }
        return writeB(Utils.Hex.fromHex(b));
    }

    /**
     * Writes ABECS <code>B</code> data.
     * A call to this method is atomic, therefore if a runtime exception is thrown then no data will be written onto
     * the buffer.
     * @param b The byte data to be written
     * @return The object itself
     * @throws OverflowException If the given byte array is bigger than the remaining storage capacity
     * @see #writeB(byte[], int, int)
     */
    public final AbecsBuffer writeB(byte[] b)
        throws OverflowException {

        if (b == null) {
            b = EMPTY_RAW;
        }
        return writeB(b, 0, b.length);
    }

    /**
     * Writes ABECS <code>B</code> data
     * A call to this method is atomic, therefore if a runtime exception is thrown then no data will be written onto
     * the buffer.
     * @param b The byte array to be written
     * @param off The offset in the input byte array from where data will be read
     * @param len The number of bytes to be written
     * @return The object itself
     * @throws OverflowException If the given byte array is greater than the remaining storage capacity
     * @see #writeB(byte[])
     */
    public final AbecsBuffer writeB(byte[] b, int off, int len)
        throws OverflowException {

        if (b == null) {
            b = EMPTY_RAW;
        }
        // The write is atomic only because write checks the free space before copying any byte.
        // There is no field length here; exactly len bytes are taken from off.
        write(b, off, len);
        return this;
    }

    /**
     * Reads ABECS <code>B</code> data
     * A call to this method is atomic, therefore if a runtime exception is thrown then no data will be read from the
     * internal storage. To retrieve the contents parsed as a {@code String} data type, use {@link Utils.Hex#toHex}
     * with a blank separator.
     * @param len The exact number of bytes of this field
     * @return The parsed byte array, never {@code null}
     * @throws UnderflowException If the array has not enough length for the {@code len} elements
     * @see #readBytes(int)
     */
    public final byte[] readB(int len)
        throws UnderflowException {

        // The B type reads raw bytes with no character validation.
        return readBytes(len);
    }

    //////////////////
    // Parameter IO //
    //////////////////

    /**
     * Writes an ABECS parameter onto the buffer.
     * <p>
     * The parameter is converted using the {@link Parameter#writeInto} method.
     * </p>
     * <p>
     * If {@code null} is passed, nothing will be written.
     * </p>
     * @param param The parameter to be converted to bytes
     * @return The object itself
     * @throws OverflowException If the parameter could not be fully written into this buffer
     */
    public final AbecsBuffer writeParameter(Parameter param)
        throws OverflowException {

        // A null parameter writes nothing and still returns this buffer for chaining.
        if (param != null) {
            param.writeInto(this);
        }
        return this;
    }

    /**
     * Reads an ABECS parameter from the buffer, using {@link Parameter#readParameter}.
     * @param <P> The type of the parameter to be returned based on the its type
     * @return The parsed parameter
     * @throws UnderflowException If any reading procedure could not complete
     */
    public final <P extends Parameter> P readParameter()
        throws UnderflowException {

        // The concrete parameter type is chosen by Parameter.readParameter, and the result is an
        // unchecked cast to P.
        return Parameter.readParameter(this);
    }
}
