/*
 * Models a command as an id plus a CLRDATA packet, and runs its request/response exchange over a
 * Connection. Concrete builders extend Builder. Each one checks fields with the validate methods
 * inside setProperty and produces the packet through buildCLRDATA, which getCLRDATA caches until
 * reset. AbecsBuilder assembles such a packet: a 3-character command id, then up to three
 * length-prefixed blocks of parameters, kept under a total size limit. send writes the packet; a
 * blocking command then locks the connection, so later readResponse calls by the same instance
 * collect notifications until a final or error response releases it.
 */
package br.com.alvonia.gpinpad;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses supply getCLRDATA. The id is matched against every response id in readResponse, and
 * the blocking flag chooses between reading at once and lock-then-poll.
 */
public abstract class Command {

    /**
     * Also the expected response id: any response id other than this, ERR or NTM is treated as a
     * protocol error.
     */
    private final String id;
    /**
     * When true, send returns at once with the connection locked to this instance, and the caller
     * reads the responses itself.
     */
    private final boolean blocking;

    /**
     * Base for command builders. A non-null clrdata is what marks the builder as built and makes
     * setProperty refuse further changes.
     */
    abstract static class Builder {
        private static final byte[] EMPTY_RAW = new byte[0];

        AbecsBuffer clrdata;

        public interface Setter {
            void set();
        }

        /**
         * Checks a text field. Null counts as empty, length is measured in ISO-8859-1 bytes, and
         * every byte must lie in RANGE_A, or be 0x0D when allowCR is set. An empty value passes
         * even when fieldMaxLen is 0, because only a length above the maximum is rejected. A
         * result of -1 from getInvalidIndex is taken to mean that every byte was accepted.
         */
        public static void validateA(int fieldMaxLen, String value, boolean allowCR) throws IllegalArgumentException {
            value = (value != null) ? value : "";
            byte[] valueRaw = value.getBytes(StandardCharsets.ISO_8859_1);

            if (fieldMaxLen < 0) {
                throw new IllegalArgumentException("Negative field maximum length");
            }

            if (valueRaw.length > fieldMaxLen) {
                if (fieldMaxLen == 0) {
                    throw new IllegalArgumentException("Field does not accept data");
                } else {
                    throw new IllegalArgumentException(
                            String.format("Invalid value length: %d (max: %d)", valueRaw.length, fieldMaxLen)
                    );
                }
            }

            int i;
            Utils.UByteRange[] acceptedRanges = allowCR ?
                    new Utils.UByteRange[]{ AbecsBuffer.RANGE_A, new Utils.UByteRange(0x0D) } :
                    new Utils.UByteRange[]{ AbecsBuffer.RANGE_A };
            if ((i = Utils.getInvalidIndex(valueRaw, acceptedRanges)) != -1) {
                throw new IllegalArgumentException(
                        String.format("Invalid char (0x%02X) at index %d", valueRaw[i], i)
                );
            }
        }

        public static void validateA(int fieldMaxLen, String value) throws IllegalArgumentException {
            validateA(fieldMaxLen, value, false);
        }

        /**
         * Same null, length and carriage-return rules as validateA, but bytes are matched against
         * RANGE_S.
         */
        public static void validateS(int fieldMaxLen, String value, boolean allowCR) throws IllegalArgumentException {
            value = (value != null) ? value : "";
            byte[] valueRaw = value.getBytes(StandardCharsets.ISO_8859_1);

            if (fieldMaxLen < 0) {
                throw new IllegalArgumentException("Negative field maximum length");
            }

            if (valueRaw.length > fieldMaxLen) {
                if (fieldMaxLen == 0) {
                    throw new IllegalArgumentException("Field does not accept data");
                } else {
                    throw new IllegalArgumentException(
                            String.format("Invalid value length: %d (max: %d)", valueRaw.length, fieldMaxLen)
                    );
                }
            }

            int i;
            Utils.UByteRange[] acceptedRanges = allowCR ?
                    new Utils.UByteRange[]{ AbecsBuffer.RANGE_S, new Utils.UByteRange(0x0D) } :
                    new Utils.UByteRange[]{ AbecsBuffer.RANGE_S };
            if ((i = Utils.getInvalidIndex(valueRaw, acceptedRanges)) != -1) {
                throw new IllegalArgumentException(
                        String.format("Invalid char (0x%02X) at index %d", valueRaw[i], i)
                );
            }
        }

        public static void validateS(int fieldMaxLen, String value) throws IllegalArgumentException {
            validateS(fieldMaxLen, value, false);
        }

        /**
         * String form of the numeric check: same null, length and zero-length rules as validateA,
         * with bytes matched against RANGE_N and no carriage-return option.
         */
        public static void validateN(int fieldMaxLen, String value) throws IllegalArgumentException {

            value = (value != null) ? value : "";
            byte[] valueRaw = value.getBytes(StandardCharsets.ISO_8859_1);

            if (fieldMaxLen < 0) {
                throw new IllegalArgumentException("Negative field maximum length");
            }

            if (valueRaw.length > fieldMaxLen) {
                if (fieldMaxLen == 0) {
                    throw new IllegalArgumentException("Field does not accept data");
                } else {
                    throw new IllegalArgumentException(
                            String.format("Invalid value length: %d (max: %d)", valueRaw.length, fieldMaxLen)
                    );
                }
            }

            int i;
            if ((i = Utils.getInvalidIndex(valueRaw, AbecsBuffer.RANGE_N)) != -1) {
                throw new IllegalArgumentException(
                        String.format("Invalid char (0x%02X) at index %d", valueRaw[i], i)
                );
            }
        }

        /**
         * Unlike the string form, a zero-length field rejects every value here, including 0.
         */
        public static void validateN(int fieldMaxLen, long value)
                throws IllegalArgumentException, UnsupportedOperationException {

            if (fieldMaxLen < 0) {
                throw new IllegalArgumentException("Negative field maximum length");
            }

            if (fieldMaxLen <= 18) {

                if (fieldMaxLen == 0) {
                    throw new IllegalArgumentException("Field does not accept data");
                }

                // The bound is the largest number with fieldMaxLen digits: fieldMaxLen 3 gives
                // "999", so 0..999 passes while 1000 or -1 fails. Eighteen nines is the widest
                // such number a long can hold, which is why this branch stops at 18.
                String maxValueStr = Utils.repeat('9', fieldMaxLen);
                long maxValue = maxValueStr.isEmpty() ? 0 : new BigInteger(maxValueStr).longValue();
                if (value < 0L || value > maxValue) {
                    throw new IllegalArgumentException(
                            String.format("Invalid value: %d (min: 0, max: %d)", value, maxValue)
                    );
                }
            } else {
                // Largest value with 18 decimal digits
                long maxValue = 999999999999999999L;
                // For fields wider than 18 digits the true bound can't be built as a long, so a
                // value with more than 18 digits is reported as unsupported rather than invalid.
                if (value > maxValue) {
                    throw new UnsupportedOperationException(
                            String.format("Unsupported validation (fieldMaxLen: %d, value: %d)", fieldMaxLen, value)
                    );
                }
            }
        }

        /**
         * Here fieldMaxLen counts hex digits, so it and the value length must both be even, two
         * digits per byte. For example, fieldMaxLen 8 accepts up to "A1B2C3D4". Each character
         * must fall in HEX_RANGES.
         */
        public static void validateH(int fieldMaxLen, String hexValue) throws IllegalArgumentException {

            if (fieldMaxLen < 0) {
                throw new IllegalArgumentException("Negative field maximum length");
            }

            if (hexValue == null) {
                hexValue = "";
            }

            if (fieldMaxLen % 2 != 0) {
                throw new IllegalArgumentException("Field max length is not even");
            }

            if (hexValue.length() % 2 != 0) {
                throw new IllegalArgumentException("Value length is not even");
            }

            if (hexValue.length() > fieldMaxLen) {
                if (fieldMaxLen == 0) {
                    throw new IllegalArgumentException("Field does not accept data");
                } else {
                    throw new IllegalArgumentException(
                            String.format("Invalid value length: %d (max: %d)", hexValue.length(), fieldMaxLen)
                    );
                }
            }

            byte[] hexRaw = hexValue.getBytes(StandardCharsets.US_ASCII);
            int i;
            if ((i = Utils.getInvalidIndex(hexRaw, AbecsBuffer.HEX_RANGES)) != -1) {
                throw new IllegalArgumentException(
                        String.format("Invalid char (0x%02X) at index %d", hexRaw[i] & 0xFF, i)
                );
            }
        }

        /**
         * Raw-byte form: fieldMaxLen still counts hex digits, so the byte limit is half of it;
         * fieldMaxLen 8 allows at most 4 bytes.
         */
        public static void validateH(int fieldMaxLen, byte[] rawValue) throws IllegalArgumentException {

            if (fieldMaxLen < 0) {
                throw new IllegalArgumentException("Negative field maximum length");
            }

            if (fieldMaxLen % 2 != 0) {
                throw new IllegalArgumentException("Field max length is not even");
            }

            if (rawValue == null) {
                rawValue = EMPTY_RAW;
            }

            if (rawValue.length > fieldMaxLen / 2) {
                if (fieldMaxLen == 0) {
                    throw new IllegalArgumentException("Field does not accept data");
                } else {
                    throw new IllegalArgumentException(
                            String.format("Invalid data length: %d (max: %d)", rawValue.length, fieldMaxLen / 2)
                    );
                }
            }
        }

        /**
         * Here fieldMaxLen is a byte count, and the value must fit unsigned in that many bytes:
         * fieldMaxLen 2 gives 2^16 - 1 = 65535. A null value skips every check except the
         * negative-length one.
         */
        public static void validateX(int fieldMaxLen, BigInteger value) throws IllegalArgumentException {

            if (fieldMaxLen < 0) {
                throw new IllegalArgumentException("Negative field maximum length");
            }

            if (value != null) {
                // Keeps fieldMaxLen * 8 inside int range: 268435456 * 8 equals 2^31 and would
                // overflow the pow exponent.
                if (fieldMaxLen >= 268435455) {
                    throw new UnsupportedOperationException(
                            String.format("Unsupported validation (fieldMaxLen: %d)", fieldMaxLen)
                    );
                }

                if (fieldMaxLen == 0) {
                    throw new IllegalArgumentException("Field does not accept data");
                }

                BigInteger maxValue = BigInteger.valueOf(2).pow(fieldMaxLen * 8).subtract(BigInteger.ONE);
                if (value.compareTo(BigInteger.ZERO) < 0 || value.compareTo(maxValue) > 0) {
                    throw new IllegalArgumentException(
                            String.format("Invalid value: %d (min: 0, max: %d)", value, maxValue)
                    );
                }
            }
        }

        public static void validateX(int fieldMaxLen, long value) throws IllegalArgumentException {
            // Going through the decimal string turns the long into an exact BigInteger; negatives
            // are then rejected by the range check.
            validateX(fieldMaxLen, new BigInteger(Long.toString(value)));
        }

        /**
         * Raw-byte form where fieldMaxLen counts bytes directly; null counts as empty.
         */
        public static void validateB(int fieldMaxLen, byte[] rawValue) {

            if (fieldMaxLen < 0) {
                throw new IllegalArgumentException("Negative field maximum length");
            }

            if (rawValue == null) {
                rawValue = EMPTY_RAW;
            }

            if (rawValue.length > fieldMaxLen) {
                if (fieldMaxLen == 0) {
                    throw new IllegalArgumentException("Field does not accept data");
                } else {
                    throw new IllegalArgumentException(
                            String.format("Invalid data length: %d (max: %d)", rawValue.length, fieldMaxLen)
                    );
                }
            }
        }

        /**
         * Hex-string form for a byte field: a field of 4 bytes allows 8 hex digits, checked by
         * validateH.
         */
        public static void validateB(int fieldMaxLen, String hexValue) {
            validateH(fieldMaxLen*2, hexValue);
        }

        /**
         * Guards each builder property write. It fails with IllegalStateException once the packet
         * has been built, or when setIf is false, which is reported as the property already being
         * set. Any RuntimeException from the setter, such as one from a validate method, is
         * rethrown as IllegalArgumentException with the property name in front. For example, name
         * "amount" and message "Invalid value: ..." yield "amount: invalid value: ...".
         */
        protected final void setProperty(
                boolean setIf,
                Setter setter,
                String propertyName) throws IllegalStateException, IllegalArgumentException {

            if (clrdata != null) {
                throw new IllegalStateException("Command already built");
            }

            if (!setIf) {
                throw new IllegalStateException(
                        String.format(
                                "Property already set%s",
                                (propertyName != null && !propertyName.isEmpty()) ? String.format(": %s", propertyName) : ""
                        )
                );
            }

            try {
                setter.set();
            } catch (RuntimeException e) {
                String prefix = (propertyName != null && !propertyName.isEmpty()) ? String.format("%s: ", propertyName) : "";
                String suffix = e.getMessage();
                // The first letter is lowered so the message reads on naturally after the prefix.
                if (!prefix.isEmpty()) {
                    //noinspection ConstantConditions
                    suffix = Character.toLowerCase(suffix.charAt(0)) + suffix.substring(1);
                }
                throw new IllegalArgumentException(String.format("%s%s", prefix, suffix));
            }
        }

        protected final void setProperty(boolean setIf, Setter setter) throws IllegalStateException, IllegalArgumentException {
            setProperty(setIf, setter, null);
        }

        /**
         * Called by getCLRDATA only while nothing is cached; it must not return null.
         */
        protected abstract AbecsBuffer buildCLRDATA();

        /**
         * Builds on the first call and caches the result. Later calls return the same buffer, and
         * setProperty refuses changes until reset clears it.
         */
        public final AbecsBuffer getCLRDATA() {
            if (clrdata == null) {
                clrdata = buildCLRDATA();
                if (clrdata == null) {
                    throw new RuntimeException("Bad implementation. buildCLRDATA() shall not return null");
                }
            }
            return clrdata;
        }

        /**
         * Drops the cached packet, which re-enables setProperty and makes the next getCLRDATA
         * rebuild.
         */
        protected void reset() {
            clrdata = null;
        }

    }

    /**
     * Assembles CLRDATA: a header holding the 3-character command id, then each parameter block
     * written as a 3-digit length followed by its bytes.
     */
    public static final class AbecsBuilder {

        // @formatter:off
        private static final int MAX_BLK_LEN = 999;
        /**
         * At most 3 blocks of up to 999 bytes each; 999 is also the largest length the 3-digit
         * prefix in build can express.
         */
        private static final int MAX_BLK_NUM = 3;
        // @formatter:on

        private final AbecsBuffer header = new AbecsBuffer(6);
        private final String cmdId;
        /**
         * Blocks are only added by getCmdBlk, lazily and in order, so whenever a later index
         * exists every earlier one does too.
         */
        private final List<AbecsBuffer> cmdBlkList = new ArrayList<>();

        /**
         * First-fit search: returns the earliest block with room for the parameter plus 4 bytes of
         * overhead, creating the next block when the loop reaches the end of the list. For
         * example, block 0 with 9 bytes free can't take a 10-byte parameter, which needs 14, so
         * block 1 is used or created. A parameter over 995 bytes can never fit a block and is
         * refused up front. When all 3 blocks lack room, OverflowException is thrown.
         */
        private AbecsBuffer getCmdBlk(int parLen) {
            AbecsBuffer cmdBlk = null;
            AbecsBuffer tmpBlk;
            int minWriteSize = 4 + parLen;

            if (parLen > MAX_BLK_LEN - 4) {
                throw new IllegalArgumentException("Parameter length is too big");
            }

            for (int i=0; i < MAX_BLK_NUM; i++) {
                if (cmdBlkList.size() == i) {
                    tmpBlk = new AbecsBuffer(MAX_BLK_LEN);
                    cmdBlkList.add(tmpBlk);
                } else {
                    tmpBlk = cmdBlkList.get(i);
                }
                if (tmpBlk.availableWrite() >= minWriteSize) {
                    cmdBlk = tmpBlk;
                    break;
                }
            }

            if (cmdBlk == null) {
                throw new OverflowException("No more CMD_BLK available");
            }

            return cmdBlk;
        }

        /**
         * Size the packet would have if built now: 3 bytes of id plus, per block, a 3-byte length
         * and its contents. One block holding 10 bytes gives 3 + 3 + 10 = 16; a freshly created
         * empty block still adds 3.
         */
        private int getCurrentPacketSize() {
            int totalSize = 3;  // CMD_ID -> 3 bytes
            for (AbecsBuffer cmdBlk : cmdBlkList) {
                totalSize += 3 + cmdBlk.availableRead();    // block length (3 bytes) + block data
            }
            return totalSize;
        }

        /**
         * Copies an existing header and reads the command id from it. The mark and the reset in
         * finally restore the caller's buffer state even if reading fails.
         */
        AbecsBuilder(AbecsBuffer header) {
            Buffer.State state = header.mark();
            try {
                this.header.write(header);
                this.cmdId = header.readA(3);
            } finally {
                header.reset(state);
            }
        }

        /**
         * writeA checks the id as a field of length 3, and any failure there is rewrapped as
         * IllegalArgumentException naming the bad id.
         */
        public AbecsBuilder(String cmdId) {
            if (cmdId == null) {
                throw new IllegalArgumentException("CMD_ID cannot be null");
            }
            try {
                this.header.writeA(3, cmdId);
                this.cmdId = cmdId;
            } catch (RuntimeException e) {
                throw new IllegalArgumentException("Invalid cmdId: " + cmdId, e);
            }
        }

        public String getId() {
            return cmdId;
        }

        /**
         * A block is picked before the packet limit is checked, so a block just created by
         * getCmdBlk already counts its 3-byte prefix in the size. The check allows a total of
         * 0x801 (2049) bytes, including the parameter and its 4 bytes of overhead. For example, a
         * current size of 2000 leaves room for a parameter of at most 45 bytes.
         */
        public AbecsBuilder addParameter(Parameter parameter) {

            AbecsBuffer cmdBlk = getCmdBlk(parameter.getParamData().availableRead());

            if (getCurrentPacketSize() + parameter.getParamData().availableRead() + 4 > 0x801) {
                throw new OverflowException("Maximum packet size exceeded");
            }

            cmdBlk.writeParameter(parameter);

            return this;
        }

        /**
         * Each call fills a fresh output buffer: the header first, then every block as a 3-digit
         * length and its bytes.
         */
        public AbecsBuffer build() {
            AbecsBuffer clrData = new AbecsBuffer();
            clrData.write(header);
            for (AbecsBuffer cmdBlk : cmdBlkList) {
                clrData.writeN(3, cmdBlk.availableRead()); // block length prefix
                clrData.write(cmdBlk);
            }
            return clrData;
        }

    }

    public Command(String id, boolean blocking) {
        this.id = id;
        this.blocking = blocking;
    }

    public final String getId() {
        return this.id;
    }

    public final boolean isBlocking() {
        return this.blocking;
    }

    protected abstract AbecsBuffer getCLRDATA();

    /**
     * Writes the packet, then either locks the connection to this instance and returns null when
     * blocking, or reads and returns the reply straight away. Blocking callers get their responses
     * later through readResponse.
     */
    public Response send(Connection connection) throws IOException {
        connection.sendPacket(getCLRDATA());
        if (isBlocking()) {
            connection.setLockCmd(this);
            return null;
        } else {
            return readResponse(connection);
        }
    }

    /**
     * Reads one packet and classifies it. A connection locked by another instance is refused; with
     * no lock, or a lock held by this instance, reading proceeds. The accepted ids are this
     * command's own, ERR and NTM; any other id raises ProtocolException.
     */
    protected Response readResponse(Connection connection) throws IOException {

        Command lockCmd = connection.getLockCmd();
        if (lockCmd != null && lockCmd != this) {
            throw new IllegalStateException(
                    String.format("Connection was locked by another command instance (%s)", lockCmd.getId())
            );
        }

        try {

            Response rawResponse = new Response(this, connection.readPacket());
            String responseId = rawResponse.getId();

            if (!responseId.equals(this.getId())) {
                switch (responseId) {
                    case "NTM":
                    case "ERR":
                        // Nothing to do
                        break;
                    default:
                        throw new ProtocolException("(%s) Unexpected RSP_ID: %s", this.getId(), responseId);
                }
            }

            // Only the command's own id and ERR end the exchange, while NTM does not. So a
            // blocking command keeps its lock across notifications and releases it only on the
            // final reply.
            boolean isFinalResponse = Utils.equalsAny(responseId, new String[]{this.getId(), "ERR"});

            if (this.isBlocking() && isFinalResponse) {
                connection.release();
            }

            // NTM packets are wrapped as Response.Notification so callers can tell them apart from
            // the final reply.
            return (!responseId.equals("NTM")) ? rawResponse : new Response.Notification(rawResponse);

        } catch (TimeoutException ex) {
            // For a blocking command a timeout means nothing has arrived yet: null is returned and
            // the lock stays, so the caller can poll again. A non-blocking command passes the
            // timeout on.
            if (isBlocking()) {
                return null;
            } else {
                throw ex;
            }
        }
    }

    @Override
    public String toString() {
        // Renders as the id in brackets, e.g. "[ABC]".
        return String.format("[%s]", getId());
    }
}
