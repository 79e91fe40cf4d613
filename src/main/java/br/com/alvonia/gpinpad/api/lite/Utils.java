package br.com.alvonia.gpinpad.api.lite;

import java.math.BigInteger;
import java.util.Arrays;

/**
 * The helpers of the parent package's Utils that the lite API uses (that class is package-private there).
 */
class Utils {

    public static class Hex {

        private Hex() {
            // inhibits the creation of this class instances
        }

        public static byte[] fromHex(String string, String delimiter) throws IllegalArgumentException {
            if (delimiter == null) {
                delimiter = "";
            }

            // The text must hold n pairs of hex digits joined by n-1 delimiters, so its length is
            // 2n + d(n-1) for a delimiter of length d. Adding d makes the length a multiple of 2 +
            // d. For example, "0a:ff" has length 5 and d is 1, so (5 + 1) % 3 is 0, giving 2
            // bytes. An empty string with an empty delimiter passes and yields an empty array.
            if ((string.length() + delimiter.length()) % (2 + delimiter.length()) != 0) {
                throw new IllegalArgumentException("Invalid length");
            }

            int numBytes = (string.length() + delimiter.length()) / (2 + delimiter.length());

            byte[] bytes = new byte[numBytes];

            // Here i counts output bytes and j is the read position in the string. Every byte
            // after the first must be preceded by an exact copy of the delimiter.
            for (int i = 0, j = 0; i < bytes.length; i++) {
                if (i > 0) {
                    String mDelimiter = string.substring(j, j + delimiter.length());

                    if (!mDelimiter.equals(delimiter)) {
                        throw new IllegalArgumentException(String.format("Invalid delimiter (expected: \"%s\", read: \"%s\")", delimiter, mDelimiter));
                    }

                    j += delimiter.length();
                }

                try {
                    String tmpString = string.substring(j, j + 2);
                    // A pair such as "ff" parses to 255, and the byte cast keeps the low 8 bits,
                    // giving -1. Non-hex characters make parseInt throw, which is rethrown as
                    // IllegalArgumentException.
                    int uInt = Integer.parseInt(tmpString, 16);

                    bytes[i] = (byte) uInt;
                    j += 2;
                } catch (NumberFormatException ex) {
                    throw new IllegalArgumentException(ex);
                }
            }

            return bytes;
        }

        public static byte[] fromHex(String string) throws IllegalArgumentException {
            return fromHex(string, "");
        }

        public static String toHex(byte[] bytes, int off, int len, String delimiter) {
            StringBuilder builder = new StringBuilder();

            // Here c counts bytes written and o is the read index. A null delimiter acts as an
            // empty one. Each byte gives two lowercase hex digits.
            for (int c = 0, o = off; c < len; c++) {
                if (c > 0) {
                    builder.append((delimiter == null ? "" : delimiter));
                }

                builder.append(String.format("%02x", bytes[o++]));
            }

            return builder.toString();
        }

        public static String toHex(byte[] bytes, String delimiter) {
            return toHex(bytes, 0, bytes.length, delimiter);
        }

        public static String toHex(byte[] bytes) {
            return toHex(bytes, "");
        }

    }

    public static class StringUtils {

        private StringUtils() {
            // inhibits the creation of this class instances
        }

        /**
         * Removes leading characters that match any of the given ones. An empty list removes
         * nothing, and a string made only of those characters becomes "".
         */
        public static String ltrim(String string, Character... removeable) {
            int i = 0;

            while (i < string.length() && (equalsAny(string.charAt(i), removeable))) {
                i++;
            }

            return string.substring(i);
        }

        public static String ltrim(String string) {
            int i = 0;

            while (i < string.length() && Character.isWhitespace(string.charAt(i))) {
                i++;
            }

            return string.substring(i);
        }

        /**
         * If every character matches, i ends at -1 and the result is "".
         */
        public static String rtrim(String string, Character... removeable) {
            int i = string.length() - 1;

            while (i >= 0 && (equalsAny(string.charAt(i), removeable))) {
                i--;
            }

            return string.substring(0, i + 1);
        }

        public static String rtrim(String string) {
            int i = string.length() - 1;

            while (i >= 0 && Character.isWhitespace(string.charAt(i))) {
                i--;
            }

            return string.substring(0, i + 1);
        }

    }

    /**
     * Computes its value on first get() and caches it. The flag separate from the value means that
     * a null returned by init() is cached too, and init() is not called again.
     */
    public static abstract class Lazy<T> {

        private T wrapped = null;
        private boolean initialized = false;

        protected abstract T init();

        /**
         * The method is synchronized, so concurrent first calls run init() only once.
         */
        final synchronized T get() {
            if (!initialized) {
                wrapped = init();
                initialized = true;
            }

            return wrapped;
        }

    }

    public static class UByteRange {

        private static final int MIN_VALUE = 0;
        private static final int MAX_VALUE = 255;

        public final int min;
        public final int max;

        /**
         * Both bounds must be in 0..255 and min must not exceed max. A range of a single value is
         * allowed.
         */
        public UByteRange(int min, int max) {
            if (min < MIN_VALUE || min > MAX_VALUE) {
                throw new IllegalArgumentException("Invalid min: " + min);
            }

            if (max < MIN_VALUE || max > MAX_VALUE) {
                throw new IllegalArgumentException("Invalid max: " + max);
            }

            if (min > max) {
                throw new IllegalArgumentException("min > max");
            }

            this.min = min;
            this.max = max;
        }

        public UByteRange(int ub) {
            this(ub, ub);
        }

    }

    /**
     * Two nulls count as equal. Otherwise equals() is used, so boxed values compare by value
     * rather than by identity.
     */
    @SafeVarargs
    public static <T> boolean equalsAny(T t, T... ts) {
        for (T mT : ts) {
            if (t == null && mT == null) {
                return true;
            }

            if (t != null && mT != null && t.equals(mT)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Clamps value into [min, max] using compareTo. min equal to max is allowed.
     */
    public static <N extends Number & Comparable<N>> N truncate(N value, N min, N max) {
        if (min.compareTo(max) > 0) {
            throw new IllegalArgumentException("min > max");
        }

        if (value.compareTo(min) < 0) {
            return min;
        }

        if (value.compareTo(max) > 0) {
            return max;
        }

        return value;
    }

    public static String repeat(char c, int len) {
        char[] chars = new char[len];

        for (int i = 0; i < len; i++) {
            chars[i] = c;
        }

        return new String(chars);
    }

    /**
     * Ranges are inclusive at both ends. With no ranges given, nothing is inside.
     */
    public static boolean isInsideRange(int ub, UByteRange... acceptedRanges) {
        boolean valid = false;

        for (UByteRange ubRange : acceptedRanges) {
            if (ub >= ubRange.min && ub <= ubRange.max) {
                valid = true;
                break;
            }
        }

        return valid;
    }

    public static int getInvalidIndex(byte[] bytes, UByteRange... acceptedRanges) {
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xFF reads the byte as 0..255, so that (byte) -1 compares as 255
            // against the ranges.
            if (!isInsideRange(bytes[i] & 0xFF, acceptedRanges)) {
                return i;
            }
        }

        // The method returns -1 when every byte lies in at least one range. An empty array, or an
        // empty range list with a non-empty array (which gives index 0), follows from this loop.
        return -1;
    }

    /**
     * Maps a value in the range [-2^bitLen, 2^bitLen) to [0, 2^bitLen) by adding 2^bitLen to
     * negatives. For example, -1 with bitLen 8 gives 255. Values outside that range throw.
     */
    static BigInteger toUnsigned(BigInteger signedBigInteger, int bitLen) {
        if (bitLen < 1) {
            throw new IllegalArgumentException("Invalid bit length:" + bitLen);
        }

        // The value is rebuilt from its bytes so the result is a separate BigInteger from the
        // argument.
        BigInteger copy = new BigInteger(signedBigInteger.toByteArray());
        BigInteger ref = BigInteger.ONE.shiftLeft(bitLen);

        if (copy.compareTo(BigInteger.ZERO) < 0) {
            copy = copy.add(ref);
        }

        if (copy.compareTo(ref) >= 0 || copy.compareTo(BigInteger.ZERO) < 0) {
            throw new IllegalArgumentException("Given signed integer is out of specific range");
        }

        return copy;
    }

    static byte[] toUnsignedByteArray(BigInteger signedBigInteger, int bitLen) {
        BigInteger uBigInt = toUnsigned(signedBigInteger, bitLen);
        byte[] bytes = uBigInt.toByteArray();

        // toByteArray adds a leading zero sign byte when the top bit is set. For example, 255
        // gives {0x00, 0xFF}, which is 16 bits and more than 8, so the first byte is dropped.
        // Small values may come back with fewer than bitLen/8 bytes.
        if (bytes.length * 8 <= bitLen) {
            return bytes;
        } else {
            return Arrays.copyOfRange(bytes, 1, bytes.length);
        }
    }

}
