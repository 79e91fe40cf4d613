/*
 * Static helpers used across the package: hex encoding and decoding, character trimming, a
 * single-threaded task loop, lazy initialisation, a mutable holder, unsigned byte ranges, DES and
 * two- or three-key Triple DES ciphers over javax.crypto, and numeric conversions. The trim
 * methods that take characters rely on equalsAny. getInvalidIndex checks each byte against
 * UByteRange values through isInsideRange. DESede.Key builds its cipher from three DES.Key
 * instances, calling their package-private offset methods block by block. toUnsignedByteArray
 * builds on toUnsigned.
 */
package br.com.alvonia.gpinpad;

import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.LinkedList;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Utils {

    public static class Hex {

        private Hex() {
            // inhibits the creation of this class instances
        }

        /**
         * Parses pairs of hex digits separated by the delimiter, with none before the first pair
         * or after the last. A null delimiter counts as empty. An empty string with an empty
         * delimiter gives a zero-length array.
         */
        public static byte[] fromHex(String string, String delimiter) throws IllegalArgumentException {
            if (delimiter == null) {
                delimiter = "";
            }

            // For n bytes the text has 2n + d(n-1) characters, where d is the delimiter length, so
            // length + d must equal n(2+d). For "0a:ff" with ":", 5+1 = 6 and 6 % 3 = 0, which
            // gives 2 bytes.
            if ((string.length() + delimiter.length()) % (2 + delimiter.length()) != 0) {
                throw new IllegalArgumentException("Invalid length");
            }

            int numBytes = (string.length() + delimiter.length()) / (2 + delimiter.length());

            byte[] bytes = new byte[numBytes];

            for (int i = 0, j = 0; i < bytes.length; i++) {
                // The delimiter is checked only between pairs, so its text must match exactly at
                // each joint.
                if (i > 0) {
                    String mDelimiter = string.substring(j, j + delimiter.length());

                    if (!mDelimiter.equals(delimiter)) {
                        throw new IllegalArgumentException(String.format("Invalid delimiter (expected: \"%s\", read: \"%s\")", delimiter, mDelimiter));
                    }

                    j += delimiter.length();
                }

                try {
                    String tmpString = string.substring(j, j + 2);
                    // Parse failures are rethrown as IllegalArgumentException. The value, 0 to
                    // 255, is narrowed to a signed byte, so "ff" becomes 255 and then -1.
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

        /**
         * Writes len bytes starting at off, each as two lowercase hex digits, with the delimiter
         * only between bytes. A null delimiter means none. For {0x0a, (byte) 0xff} with ":" the
         * result is "0a:ff", and len 0 gives "".
         */
        public static String toHex(byte[] bytes, int off, int len, String delimiter) {
            StringBuilder builder = new StringBuilder();

            for (int c = 0, o = off; c < len; c++) {
                if (c > 0) {
                    builder.append((delimiter == null ? "" : delimiter));
                }

                // %02x on a byte prints its unsigned value, so a negative byte still takes exactly
                // two digits.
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
         * Drops leading characters that equal any of removeable, using equalsAny. With no
         * characters given, nothing is removed. If every character matches, the result is "".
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

            // Whitespace here is whatever Character.isWhitespace accepts.
            while (i < string.length() && Character.isWhitespace(string.charAt(i))) {
                i++;
            }

            return string.substring(i);
        }

        /**
         * Scans backwards from the last character. If every character is removable, i ends at -1
         * and substring(0, 0) returns "".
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
     * start runs the loop on the thread that calls it and blocks until the loop ends. Other
     * threads add work with invokeLater or end the loop with stop. The queue object is the monitor
     * that guards both the task list and the stop flag.
     */
    public static class TaskQueue {

        private final LinkedList<Runnable> queue = new LinkedList<>();
        /**
         * true means not running, so a new queue reports isRunning() as false until start is
         * called.
         */
        private boolean stop = true;

        public final boolean isRunning() {
            synchronized (queue) {
                return !stop;
            }
        }

        public final void start() {
            if (isRunning()) {
                throw new IllegalStateException("Already running");
            }

            stop = false;

            // Each pass takes at most one task under the lock, then runs it outside the lock.
            while (true) {
                Runnable runnable;

                synchronized (queue) {
                    // Waits only while there is nothing to do. invokeLater or stop wakes it. An
                    // interrupt ends the loop just as stop would.
                    if (queue.isEmpty() && !stop) {
                        try {
                            queue.wait();
                        } catch (InterruptedException ex) {
                            stop = true;
                        }
                    }

                    // After waking, the queue may still be empty, so runnable can be null and the
                    // loop simply goes round again.
                    runnable = stop ? null : queue.isEmpty() ? null : queue.pollFirst();
                }

                // Tasks still pending are discarded. onStop then runs on the thread that called
                // start, just before start returns.
                if (stop) {
                    queue.clear();
                    onStop();

                    return;
                }

                if (runnable != null) {
                    // Tasks run without the lock held, so other threads can call invokeLater while
                    // a task is executing. An exception thrown by a task leaves start through this
                    // call, and onStop is not called.
                    execute(runnable);
                }
            }
        }

        /**
         * Pending tasks are dropped and the waiting loop is woken. A task that is already
         * executing finishes first, and the loop ends at its next check.
         */
        public final void stop() {
            synchronized (queue) {
                stop = true;
                queue.clear();
                queue.notify();
            }
        }

        /**
         * Tasks run in FIFO order. Tasks added before start are kept and run once the loop starts,
         * unless stop clears them first.
         */
        public final void invokeLater(Runnable task) {
            if (task == null) {
                throw new IllegalArgumentException("Task cannot be null");
            }

            synchronized (queue) {
                queue.add(task);
                queue.notify();
            }
        }

        /**
         * Hook called once when the loop ends, whether through stop or an interrupt. By default it
         * does nothing.
         */
        protected void onStop() {
        }

        /**
         * Subclasses can override this to change how each task runs. By default the task runs
         * directly on the loop thread.
         */
        protected void execute(Runnable task) {
            task.run();
        }

    }

    /**
     * get calls init at most once and caches the result. A null result is cached too, because the
     * separate initialized flag records the call. If init throws, initialized stays false and the
     * next get tries again. Synchronisation keeps two threads from both calling init.
     */
    public static abstract class Lazy<T> {

        private T wrapped = null;
        private boolean initialized = false;

        protected abstract T init();

        public final synchronized T get() {
            if (!initialized) {
                wrapped = init();
                initialized = true;
            }

            return wrapped;
        }

    }

    /**
     * Mutable holder with a public field. get and set are plain accessors to it.
     */
    public static class Wrapper<T> {

        public T wrapped;

        public Wrapper(T wrapped) {
            this.wrapped = wrapped;
        }

        public Wrapper() {
            this(null);
        }

        public T get() {
            return wrapped;
        }

        public void set(T value) {
            wrapped = value;
        }

        @Override
        public String toString() {
            // Returns null, not the string "null", when nothing is held.
            return wrapped == null ? null : wrapped.toString();
        }

    }

    /**
     * Inclusive range of unsigned byte values. Both constructors reject bounds outside 0 to 255
     * and reversed bounds, so min <= max always holds.
     */
    public static class UByteRange {

        private static final int MIN_VALUE = 0;
        private static final int MAX_VALUE = 255;

        public final int min;
        public final int max;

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

        /**
         * Range that holds a single value.
         */
        public UByteRange(int ub) {
            this(ub, ub);
        }

    }

    /**
     * Common contract for the single and Triple DES keys. The CBC overloads with no IV pass null,
     * and the implementations here replace it with DES_NULL_IV.
     */
    public static interface BlockCipher {

        public static enum Mode {
            CBC,
            ECB
        }

        public byte[] encryptECB(byte[] clrData);

        public byte[] decryptECB(byte[] encryptedData);

        public byte[] encryptCBC(byte[] clrData, byte[] iv);

        public default byte[] encryptCBC(byte[] clrData) {
            return encryptCBC(clrData, null);
        }

        public byte[] decryptCBC(byte[] encryptedData, byte[] iv);

        public default byte[] decryptCBC(byte[] encryptedData) {
            return decryptCBC(encryptedData, null);
        }

    }

    /**
     * Shared DES constants. With NoPadding, input must be a whole number of 8-byte blocks.
     */
    public static class DES {

        static final String DES_ALGORITHM = "DES";
        static final String DES_ECB_TRANSFORMATION = DES_ALGORITHM + "/ECB/NoPadding";
        static final String DES_CBC_TRANSFORMATION = DES_ALGORITHM + "/CBC/NoPadding";

        private DES() {
            // inhibits the creation of this class instances
        }

        /**
         * Default IV used when a CBC call is given null.
         */
        static final byte[] DES_NULL_IV = {0, 0, 0, 0, 0, 0, 0, 0};

        public static final int DES_KEY_SIZE = 8;
        public static final int DES_BLOCK_SIZE = 8;

        /**
         * Holds one 8-byte DES key. The package-private offset methods create a new Cipher on each
         * call and rethrow any checked JCE exception as RuntimeException. doFinal allows input and
         * output to be the same array, which DESede relies on when it processes blocks in place.
         */
        public static final class Key implements BlockCipher {

            private final SecretKeySpec key;

            public Key(byte[] key) {
                // Only the length is checked here.
                if (key.length != DES_KEY_SIZE) {
                    throw new IllegalArgumentException("Invalid key length: " + key.length);
                }

                this.key = new SecretKeySpec(key, DES_ALGORITHM);
            }

            void encryptECB(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset) {
                try {
                    Cipher cipher = Cipher.getInstance(DES_ECB_TRANSFORMATION);

                    cipher.init(Cipher.ENCRYPT_MODE, key);
                    cipher.doFinal(input, inputOffset, inputLen, output, outputOffset);
                } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException |
                        IllegalBlockSizeException | BadPaddingException | ShortBufferException ex) {
                    throw new RuntimeException(ex);
                }
            }

            void decryptECB(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset) {
                try {
                    Cipher cipher = Cipher.getInstance(DES_ECB_TRANSFORMATION);

                    cipher.init(Cipher.DECRYPT_MODE, key);
                    cipher.doFinal(input, inputOffset, inputLen, output, outputOffset);
                } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException |
                        IllegalBlockSizeException | BadPaddingException | ShortBufferException ex) {
                    throw new RuntimeException(ex);
                }
            }

            /**
             * previousBlock is the IV for this call. It must be 8 bytes, or IvParameterSpec
             * initialisation fails inside the try.
             */
            void encryptCBC(byte[] input, int inputOffset, int inputLen, byte[] previousBlock, byte[] output, int outputOffset) {
                try {
                    Cipher cipher = Cipher.getInstance(DES_CBC_TRANSFORMATION);

                    cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(previousBlock));
                    cipher.doFinal(input, inputOffset, inputLen, output, outputOffset);
                } catch (InvalidAlgorithmParameterException | NoSuchPaddingException | NoSuchAlgorithmException |
                        InvalidKeyException | IllegalBlockSizeException | BadPaddingException | ShortBufferException ex) {
                    throw new RuntimeException(ex);
                }
            }

            void decryptCBC(byte[] input, int inputOffset, int inputLen, byte[] previousBlock, byte[] output, int outputOffset) {
                try {
                    Cipher cipher = Cipher.getInstance(DES_CBC_TRANSFORMATION);

                    cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(previousBlock));
                    cipher.doFinal(input, inputOffset, inputLen, output, outputOffset);
                } catch (InvalidAlgorithmParameterException | NoSuchPaddingException | NoSuchAlgorithmException |
                        InvalidKeyException | IllegalBlockSizeException | BadPaddingException | ShortBufferException ex) {
                    throw new RuntimeException(ex);
                }
            }

            /**
             * The public methods check the length first, so callers get IllegalArgumentException
             * rather than a wrapped JCE error. They return a new array of the same length.
             * DES_KEY_SIZE doubles as the block size here because both are 8.
             */
            @Override
            public byte[] encryptECB(byte[] clrData) {
                if ((clrData.length % DES_KEY_SIZE) != 0) {
                    throw new IllegalArgumentException(String.format("Input length not multiple of %d bytes", DES_KEY_SIZE));
                }

                byte[] output = new byte[clrData.length];

                encryptECB(clrData, 0, clrData.length, output, 0);

                return output;
            }

            @Override
            public byte[] decryptECB(byte[] encryptedData) {
                if ((encryptedData.length % DES_KEY_SIZE) != 0) {
                    throw new IllegalArgumentException(String.format("Input length not multiple of %d bytes", DES_KEY_SIZE));
                }

                byte[] output = new byte[encryptedData.length];

                decryptECB(encryptedData, 0, encryptedData.length, output, 0);

                return output;
            }

            @Override
            public byte[] encryptCBC(byte[] clrData, byte[] iv) {
                if ((clrData.length % DES_KEY_SIZE) != 0) {
                    throw new IllegalArgumentException(String.format("Input length not multiple of %d bytes", DES_KEY_SIZE));
                }

                // A non-null IV must be exactly one block. Null falls back to DES_NULL_IV below.
                if (iv != null && iv.length != DES_KEY_SIZE) {
                    throw new IllegalArgumentException(String.format("Initialization vector length is not %d bytes", DES_KEY_SIZE));
                }

                if (iv == null) {
                    iv = DES_NULL_IV;
                }

                byte[] output = new byte[clrData.length];

                encryptCBC(clrData, 0, clrData.length, iv, output, 0);

                return output;
            }

            @Override
            public byte[] decryptCBC(byte[] encryptedData, byte[] iv) {
                if ((encryptedData.length % DES_KEY_SIZE) != 0) {
                    throw new IllegalArgumentException(String.format("Input length not multiple of %d bytes", DES_KEY_SIZE));
                }

                if (iv != null && iv.length != DES_KEY_SIZE) {
                    throw new IllegalArgumentException(String.format("Initialization vector length is not %d bytes", DES_KEY_SIZE));
                }

                if (iv == null) {
                    iv = DES_NULL_IV;
                }

                byte[] output = new byte[encryptedData.length];

                decryptCBC(encryptedData, 0, encryptedData.length, iv, output, 0);

                return output;
            }

        }

    }

    public static class DESede {

        private DESede() {
            // inhibits the creation of this class instances
        }

        /**
         * Triple DES in encrypt-decrypt-encrypt form. It is built from a 16-byte key (two keys) or
         * a 24-byte key (three keys), split into 8-byte DES keys.
         */
        public static final class Key implements BlockCipher {

            private final DES.Key k1;
            private final DES.Key k2;
            private final DES.Key k3;

            /**
             * XORs the first 8 bytes of src2 into src1Dest, starting at src1Offset. src2 must hold
             * at least one block.
             */
            private static void xor(byte[] src1Dest, int src1Offset, byte[] src2) {
                for (int i = 0; i < DES.DES_BLOCK_SIZE; i++) {
                    src1Dest[i + src1Offset] ^= src2[i];
                }
            }

            /**
             * Copies len bytes from fromOff into the start of to.
             */
            private static void copy(byte[] to, byte[] from, int fromOff, int len) {
                System.arraycopy(from, fromOff, to, 0, len);
            }

            private static byte[] copy(byte[] src) {
                byte[] to = new byte[src.length];

                copy(to, src, 0, src.length);

                return to;
            }

            public Key(byte[] key) {
                if (key.length != DES.DES_KEY_SIZE * 2 && key.length != DES.DES_KEY_SIZE * 3) {
                    throw new IllegalArgumentException("Invalid key length: " + key.length);
                }

                k1 = new DES.Key(Arrays.copyOfRange(key, 0, DES.DES_KEY_SIZE));
                k2 = new DES.Key(Arrays.copyOfRange(key, DES.DES_KEY_SIZE, DES.DES_KEY_SIZE * 2));
                k3 = key.length > DES.DES_KEY_SIZE * 2
                        ? new DES.Key(Arrays.copyOfRange(key, DES.DES_KEY_SIZE * 2, DES.DES_KEY_SIZE * 3))
                        : k1; // in case of a 128 bit key, the first key is also used as the third key
            }

            /**
             * In ECB each block is independent, so passing the whole array through each DES stage
             * gives the same result as EDE on each block. The length is checked inside
             * k1.encryptECB.
             */
            @Override
            public byte[] encryptECB(byte[] clrData) {
                return k3.encryptECB(k2.decryptECB(k1.encryptECB(clrData)));
            }

            /**
             * Decryption reverses the stages: decrypt with k3, encrypt with k2, decrypt with k1.
             */
            @Override
            public byte[] decryptECB(byte[] encryptedData) {
                return k1.decryptECB(k2.encryptECB(k3.decryptECB(encryptedData)));
            }

            /**
             * CBC is done by hand because chaining must wrap the whole EDE step. Running DES CBC
             * separately at each stage would chain each stage on its own and give different
             * ciphertext.
             */
            @Override
            public byte[] encryptCBC(byte[] clrData, byte[] iv) {
                if ((clrData.length % DES.DES_KEY_SIZE) != 0) {
                    throw new IllegalArgumentException(String.format("Input length not multiple of %d bytes", DES.DES_KEY_SIZE));
                }

                if (iv != null && iv.length != DES.DES_KEY_SIZE) {
                    throw new IllegalArgumentException(String.format("Initialization vector length is not %d bytes", DES.DES_KEY_SIZE));
                }

                if (iv == null) {
                    iv = DES.DES_NULL_IV;
                }

                // Plaintext is copied into output and encrypted there block by block.
                int blockCount = clrData.length / DES.DES_BLOCK_SIZE;
                byte[] output = copy(clrData);
                // A chaining buffer is needed only when a later block exists. With one block, only
                // the IV is used.
                byte[] previousBlock = blockCount > 1 ? new byte[DES.DES_BLOCK_SIZE] : null;

                for (int i = 0; i < blockCount; i++) {
                    int offset = i * DES.DES_BLOCK_SIZE;

                    // Block 0 is XORed with the IV, and each later block with the ciphertext of
                    // the block before it.
                    xor(output, offset, i == 0 ? iv : previousBlock);

                    k1.encryptECB(output, offset, DES.DES_BLOCK_SIZE, output, offset);
                    k2.decryptECB(output, offset, DES.DES_BLOCK_SIZE, output, offset);
                    k3.encryptECB(output, offset, DES.DES_BLOCK_SIZE, output, offset);

                    if (blockCount > 1) {
                        // Saves this block's ciphertext to chain into the next block.
                        copy(previousBlock, output, offset, DES.DES_BLOCK_SIZE);
                    }
                }

                return output;
            }

            @Override
            public byte[] decryptCBC(byte[] encryptedData, byte[] iv) {
                if ((encryptedData.length % DES.DES_KEY_SIZE) != 0) {
                    throw new IllegalArgumentException(String.format("Input length not multiple of %d bytes", DES.DES_KEY_SIZE));
                }

                if (iv != null && iv.length != DES.DES_KEY_SIZE) {
                    throw new IllegalArgumentException(String.format("Initialization vector length is not %d bytes", DES.DES_KEY_SIZE));
                }

                if (iv == null) {
                    iv = DES.DES_NULL_IV;
                }

                // For blocks C0, C1, the result is P0 = D(C0) xor IV and P1 = D(C1) xor C0.
                int blockCount = encryptedData.length / DES.DES_BLOCK_SIZE;
                byte[] output = copy(encryptedData);
                byte[] previousBlock = blockCount > 1 ? new byte[DES.DES_BLOCK_SIZE] : null;

                for (int i = 0; i < blockCount; i++) {
                    int offset = i * DES.DES_BLOCK_SIZE;

                    // The EDE stages are undone in reverse order, in place.
                    k3.decryptECB(output, offset, DES.DES_BLOCK_SIZE, output, offset);
                    k2.encryptECB(output, offset, DES.DES_BLOCK_SIZE, output, offset);
                    k1.decryptECB(output, offset, DES.DES_BLOCK_SIZE, output, offset);

                    xor(output, offset, i == 0 ? iv : previousBlock);

                    if (blockCount > 1) {
                        // The previous ciphertext is read from encryptedData, because this block
                        // of output now holds plaintext.
                        copy(previousBlock, encryptedData, offset, DES.DES_BLOCK_SIZE);
                    }
                }

                return output;
            }

        }

    }

    /**
     * Returns true when t equals any of ts, and a null t matches a null element. With no
     * candidates it returns false.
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
     * Clamps value into [min, max] using compareTo. For example, truncate(12, 0, 10) returns 10,
     * truncate(-3, 0, 10) returns 0, and truncate(5, 0, 10) returns 5. Reversed bounds throw.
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

    /**
     * Builds a string of len copies of c. A negative len fails when the array is created.
     */
    public static String repeat(char c, int len) {
        char[] chars = new char[len];

        for (int i = 0; i < len; i++) {
            chars[i] = c;
        }

        return new String(chars);
    }

    /**
     * Bounds are inclusive. The result is true if any range holds ub, and false when no ranges are
     * given.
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

    /**
     * Returns the index of the first byte outside every accepted range, or -1 if all bytes pass or
     * the array is empty.
     */
    public static int getInvalidIndex(byte[] bytes, UByteRange... acceptedRanges) {
        for (int i = 0; i < bytes.length; i++) {
            // Masking turns the signed byte into 0 to 255, so (byte) 0xff is tested as 255, not
            // -1.
            if (!isInsideRange(bytes[i] & 0xFF, acceptedRanges)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Reads a signed value as a two's complement number of bitLen bits: a negative input has
     * 2^bitLen added. With bitLen 8, -1 gives 255, 200 stays 200, and 256 throws.
     */
    public static BigInteger toUnsigned(BigInteger signedBigInteger, int bitLen) {
        if (bitLen < 1) {
            throw new IllegalArgumentException("Invalid bit length:" + bitLen);
        }

        BigInteger copy = new BigInteger(signedBigInteger.toByteArray());
        BigInteger ref = BigInteger.ONE.shiftLeft(bitLen);

        if (copy.compareTo(BigInteger.ZERO) < 0) {
            copy = copy.add(ref);
        }

        // After the shift, anything not in [0, 2^bitLen) cannot be stored in bitLen unsigned bits.
        if (copy.compareTo(ref) >= 0 || copy.compareTo(BigInteger.ZERO) < 0) {
            throw new IllegalArgumentException("Given signed integer is out of specific range");
        }

        return copy;
    }

    /**
     * Returns the unsigned value as big-endian bytes without the sign byte. The result is not
     * padded to bitLen / 8 bytes, so 1 at bitLen 16 gives {0x01}.
     */
    public static byte[] toUnsignedByteArray(BigInteger signedBigInteger, int bitLen) {
        BigInteger uBigInt = toUnsigned(signedBigInteger, bitLen);
        byte[] bytes = uBigInt.toByteArray();

        // toByteArray adds a leading zero byte when the top bit is set. For 255 at bitLen 8 it
        // gives {0x00, 0xff}: 16 bits exceeds 8, so the first byte is dropped and {0xff} is
        // returned.
        if (bytes.length * 8 <= bitLen) {
            return bytes;
        } else {
            return Arrays.copyOfRange(bytes, 1, bytes.length);
        }
    }

}
