/*
 * Sends command data as a packet over a Connection and reads back the reply; the nested builders
 * assemble and check that data. AbecsBuilder packs a header and parameters into up to three
 * length-prefixed command blocks. Builder offers static field validators and a build-once cache
 * that its property setters respect. A blocking command locks the connection with itself when sent
 * and releases it once its own reply or an ERR reply is read, so only that same instance may call
 * readResponse until then.
 */
package br.com.alvonia.gpinpad.api.lite;

import br.com.alvonia.gpinpad.OverflowException;
import br.com.alvonia.gpinpad.TimeoutException;
import br.com.alvonia.gpinpad.Utils;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public abstract class Command {

    /**
     * Reply identifier: readResponse treats a reply carrying this id, or "ERR", as the final one.
     */
    private final String id;

    /**
     * When true, send returns at once and the caller polls readResponse, which returns null on
     * timeout instead of throwing.
     */
    private final boolean blocking;

    public Command(String id, boolean blocking) {
        this.id = id;
        this.blocking = blocking;
    }

    public final String getId() {
        return id;
    }

    public final boolean isBlocking() {
        return blocking;
    }

    /**
     * Supplies the encoded bytes that send passes to the connection as one packet.
     */
    protected abstract AbecsBuffer getCLRDATA();

    /**
     * For a blocking command this returns null and leaves the connection locked to this instance;
     * otherwise it reads and returns the reply straight away.
     */
    public Response send(Connection connection) throws IOException {
        connection.sendPacket(getCLRDATA());
        // The lock is set only after the packet is out, so a failed sendPacket leaves the
        // connection unlocked.
        if (isBlocking()) { connection.setLockCmd(this); return null; }
        else { return readResponse(connection); }
    }

    /**
     * Reads one packet and wraps it as a Response, or as a Response.Notification when its id is
     * "NTM". A lock held by a different command instance makes this throw IllegalStateException
     * before anything is read.
     */
    protected Response readResponse(Connection connection) throws IOException {
        final Command lockCmd = connection.getLockCmd();
        if (lockCmd != null && lockCmd != this)
            throw new IllegalStateException(
                    String.format("Connection was locked by another command instance (%s)", lockCmd.getId()));

        try {
            AbecsBuffer buffer = connection.readPacket();
            System.out.println("Buffer"+buffer);
            Response rawResponse = null;

            if (buffer != null) {
                rawResponse = new Response(this, buffer);
            }
            //noinspection ConstantConditions
            final boolean isFinalResponse = Utils.equalsAny(rawResponse.getId(), new String[] { getId(), "ERR" });
            // Only blocking commands release the connection, because only send on a blocking
            // command locks it.
            if (isBlocking() && isFinalResponse) {
                connection.release();
            }
            if (rawResponse.getId().equals("NTM")) {
                return new Response.Notification(rawResponse);
            } else {
                return rawResponse;
            }
        } catch (TimeoutException ex) {
            // A timeout on a blocking command just means no reply yet, so the caller gets null and
            // can poll again; a non-blocking caller sees the exception.
            if (isBlocking()) return null;
            else throw ex;
        }
    }


    @Override
    public String toString() {
        return String.format("[%s]", getId());
    }

    /**
     * Collects a command header and parameters, then produces the packet body from them.
     */
    public static final class AbecsBuilder {

        /**
         * Capacity in bytes of each command block.
         */
        private static final int MAX_BLK_LEN = 999;

        /**
         * At most this many blocks per command; getCmdBlk throws OverflowException when none of
         * them has room.
         */
        private static final int MAX_BLK_NUM = 3;

        /**
         * Six-byte header written by a constructor and copied first into the built data.
         */
        private final AbecsBuffer header = new AbecsBuffer(6);


        private final String cmdId;


        /**
         * Command blocks, created lazily by getCmdBlk and filled in order.
         */
        private final List<AbecsBuffer> cmdBlkList = new ArrayList<>();

        /**
         * Returns the first block with room for the parameter data plus four bytes of overhead,
         * creating the next block when the search reaches the end of the list. Example: a 500-byte
         * parameter needs 504 free bytes; with block 0 holding 600 of 999, block 0 has 399 free,
         * so block 1 is used.
         */
        private AbecsBuffer getCmdBlk(int parLen) {
            AbecsBuffer cmdBlk = null;
            final int minWriteSize = 1 + 3 + parLen;

            // 999 - 4 = 995 is the largest parameter that fits an empty block with its overhead.
            if (parLen > MAX_BLK_LEN - 4) {
                throw new IllegalArgumentException("Parameter length is too big");
            }


            for (int i = 0; i < MAX_BLK_NUM; ++i) {
                AbecsBuffer tmpBlk;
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

            if (cmdBlk == null) { throw new OverflowException("No more CMD_BLK available"); }
            return cmdBlk;
        }




        /**
         * Sums 3 bytes for the total length plus, per block, 3 bytes for its length and its
         * readable bytes. Example: two blocks of 100 and 40 bytes give 3 + 103 + 43 = 149.
         */
        private int getCurrentPacketSize() {
            int totalSize = 3; // The len


            for (AbecsBuffer cmdBlk : cmdBlkList)
                totalSize += 3 + cmdBlk.availableRead();

            return totalSize;
        }



        /**
         * Starts from an existing header buffer, taking the first three characters as the command
         * id.
         */
        AbecsBuilder(AbecsBuffer header) {


            // The caller's buffer is reset in finally, so its position is restored even if copying
            // or reading fails.
            final Buffer.State state = header.mark();
            try {

                this.header.write(header);
                this.cmdId = header.readA(3);
            } finally {
                header.reset(state);
            }
        }


        /**
         * Any runtime failure while writing the id into the header is rethrown as
         * IllegalArgumentException naming the id.
         */
        public AbecsBuilder(int len, String cmdId) {
            if (cmdId == null) { throw new IllegalArgumentException("CMD_ID cannot be null"); }
            try {
                this.header.writeA(len,cmdId);
                this.cmdId = cmdId;
            } catch (RuntimeException e) {
                throw new IllegalArgumentException("Invalid cmdId: " + cmdId, e);
            }
        }


        public String getId() { return cmdId; }


        /**
         * Picks a block first, then checks the whole packet against 2049 bytes. getCmdBlk may
         * already have added an empty block, which getCurrentPacketSize then counts as 3 bytes.
         * Example: at 149 bytes, a 60-byte parameter gives 149 + 60 + 4 = 213, which is accepted.
         */
        public AbecsBuilder addParameter(Parameter parameter) {
            AbecsBuffer cmdBlk = getCmdBlk(parameter.getParamData().availableRead());

            if (getCurrentPacketSize() + parameter.getParamData().availableRead() + 4 > 2049)
                throw new OverflowException("Maximum packet size exceeded");

            cmdBlk.writeParameter(parameter);
            return this;
        }

        /**
         * Output is the header followed, for each block in list order, by its length as a 3-digit
         * number and then its bytes.
         */
        public AbecsBuffer build() {
            AbecsBuffer clrData = new AbecsBuffer();

            clrData.write(header);



// Add all the cmd blocks to the CMD_DATA buffer
            for (AbecsBuffer cmdBlk : cmdBlkList) {
                clrData.writeN(3, cmdBlk.availableRead());
                clrData.write(cmdBlk);
            }

            return clrData;
        }



    }
  


    /**
     * Static validators throw IllegalArgumentException for values that do not fit a field; the
     * instance part caches built data and blocks property changes after building.
     */
    abstract static class Builder {

        /**
         * A null value is treated as empty, so it passes even when fieldMaxLen is 0. Length is
         * counted in ISO-8859-1 bytes, and each byte must fall in RANGE_A, or be 0x0D when allowCR
         * is true.
         */
        public static void validateA(int fieldMaxLen, String value, boolean allowCR) throws IllegalArgumentException {
            value = (value == null ? "" : value);
            final byte[] valueRaw = value.getBytes(StandardCharsets.ISO_8859_1);
            int i;




            if (fieldMaxLen < 0) {
                throw new IllegalArgumentException("Negative field maximum length");
            } else if (valueRaw.length > fieldMaxLen) {
                if (fieldMaxLen == 0) {
                    throw new IllegalArgumentException("Field does not accept data");
                } else {
                    throw new IllegalArgumentException(
                            String.format("Invalid value length: %d (max: %d)", valueRaw.length, fieldMaxLen));
                }
            } else if ((i = Utils.getInvalidIndex(valueRaw, allowCR ?
                    new Utils.UByteRange[] { AbecsBuffer.RANGE_A, new Utils.UByteRange(0x0D) } :
                    new Utils.UByteRange[] { AbecsBuffer.RANGE_A })) != -1) {
                throw new IllegalArgumentException(
                        String.format("Invalid char (0x%02X) at index %d", valueRaw[i], i));
            }
        }




        public static void validateA(int fieldMaxLen, String value) throws IllegalArgumentException {
            validateA(fieldMaxLen, value, false);
        }




        /**
         * Same checks as validateA, with RANGE_S as the allowed byte range.
         */
        public static void validateS(int fieldMaxLen, String value, boolean allowCR) throws IllegalArgumentException {
            value = (value == null ? "" : value);
            final byte[] valueRaw = value.getBytes(StandardCharsets.ISO_8859_1);
            int i;




            if (fieldMaxLen < 0) {
                throw new IllegalArgumentException("Negative field maximum length");
            } else if (valueRaw.length > fieldMaxLen) {
                if (fieldMaxLen == 0) {
                    throw new IllegalArgumentException("Field does not accept data");
                } else {
                    throw new IllegalArgumentException(
                            String.format("Invalid value length: %d (max: %d)", valueRaw.length, fieldMaxLen));
                }
            } else if ((i = Utils.getInvalidIndex(valueRaw, allowCR ?
                    new Utils.UByteRange[] { AbecsBuffer.RANGE_S, new Utils.UByteRange(0x0D) } :
                    new Utils.UByteRange[] { AbecsBuffer.RANGE_S })) != -1) {
                throw new IllegalArgumentException(
                        String.format("Invalid char (0x%02X) at index %d", valueRaw[i], i));
            }
        }




        public static void validateS(int fieldMaxLen, String value) throws IllegalArgumentException {
            validateS(fieldMaxLen, value, false);
        }




        /**
         * Like validateA with the single range RANGE_N and no CR option.
         */
        public static void validateN(int fieldMaxLen, String value) throws IllegalArgumentException {
            value = (value == null ? "" : value);
            final byte[] valueRaw = value.getBytes(StandardCharsets.ISO_8859_1);
            int i;




            if (fieldMaxLen < 0) {
                throw new IllegalArgumentException("Negative field maximum length");
            } else if (valueRaw.length > fieldMaxLen) {
                if (fieldMaxLen == 0) {
                    throw new IllegalArgumentException("Field does not accept data");
                } else {
                    throw new IllegalArgumentException(
                            String.format("Invalid value length: %d (max: %d)", valueRaw.length, fieldMaxLen));
                }
            } else if ((i = Utils.getInvalidIndex(valueRaw, AbecsBuffer.RANGE_N)) != -1) {
                throw new IllegalArgumentException(
                        String.format("Invalid char (0x%02X) at index %d", valueRaw[i], i));
            }
        }




        /**
         * For 1 to 18 digits the range is 0 to that many nines: fieldMaxLen 3 allows 0 to 999.
         * Nineteen nines would exceed Long.MAX_VALUE, so wider fields are capped at eighteen
         * nines, and only values above that raise UnsupportedOperationException.
         */
        public static void validateN(int fieldMaxLen, long value)
                throws IllegalArgumentException, UnsupportedOperationException {
            final long maxValue;


            if (fieldMaxLen < 0) {
                throw new IllegalArgumentException("Negative field maximum length");
            } else if (fieldMaxLen <= 18) {
                if (fieldMaxLen == 0) {
                    throw new IllegalArgumentException("Field does not accept data");
                } else {
                    final String maxValueStr = Utils.repeat('9', fieldMaxLen);
                    maxValue = (maxValueStr.isEmpty() ? 0 : new BigInteger(maxValueStr).longValue());
                    if (value < 0 || value > maxValue) {
                        throw new IllegalArgumentException(
                                String.format("Invalid value: %d (min: 0, max: %d)", value, maxValue));
                    }
                }
            } else {
                maxValue = 999999999999999999L;
                if (value > maxValue) {
                    throw new UnsupportedOperationException(
                            String.format("Unsupported validation (fieldMaxLen: %d, value: %d)", fieldMaxLen, value));
                }
            }
        }




        /**
         * fieldMaxLen counts hex characters and must be even; the value must have an even length
         * of at most fieldMaxLen, with every character in HEX_RANGES.
         */
        public static void validateH(int fieldMaxLen, String hexValue) throws IllegalArgumentException {
            final byte[] hexRaw;
            int i;




            // The sign of fieldMaxLen is checked before null is replaced by an empty string, so a
            // negative length fails even for a null value.
            if (fieldMaxLen < 0) {
                throw new IllegalArgumentException("Negative field maximum length");
            } else {
                hexValue = (hexValue == null ? "" : hexValue);
            }

            if (fieldMaxLen % 2 != 0) {
                throw new IllegalArgumentException("Field max length is not even");
            } else if (hexValue.length() % 2 != 0) {
                throw new IllegalArgumentException("Value length is not even");
            } else if (hexValue.length() > fieldMaxLen) {
                if (fieldMaxLen == 0) {
                    throw new IllegalArgumentException("Field does not accept data");
                } else {
                    throw new IllegalArgumentException(
                            String.format("Invalid value length: %d (max: %d)", hexValue.length(), fieldMaxLen));
                }
            } else if ((i = Utils.getInvalidIndex(
                    (hexRaw = hexValue.getBytes(StandardCharsets.US_ASCII)),
                    AbecsBuffer.HEX_RANGES)) != -1) {
                throw new IllegalArgumentException(
                        String.format("Invalid char (0x%02X) at index %d", hexRaw[i] & 0xFF, i));
            }
        }




        /**
         * fieldMaxLen is in hex characters, so the byte array may hold half that: fieldMaxLen 8
         * allows 4 bytes. A null array counts as empty.
         */
        public static void validateH(int fieldMaxLen, byte[] rawValue) throws IllegalArgumentException {




            if (fieldMaxLen < 0) {
                throw new IllegalArgumentException("Negative field maximum length");
            } else if (fieldMaxLen % 2 != 0) {
                throw new IllegalArgumentException("Field max length is not even");
            } else {
                rawValue = (rawValue == null ? EMPTY_RAW : rawValue);
            }

            if (rawValue.length > fieldMaxLen / 2) {
                if (fieldMaxLen == 0) {
                    throw new IllegalArgumentException("Field does not accept data");
                } else {
                    throw new IllegalArgumentException(
                            String.format("Invalid data length: %d (max: %d)", rawValue.length, fieldMaxLen / 2));
                }
            }
        }




        /**
         * The value must fit in fieldMaxLen unsigned bytes, from 0 to 2^(8 * fieldMaxLen) - 1:
         * fieldMaxLen 2 allows 0 to 65535. A null value is accepted whenever fieldMaxLen is not
         * negative.
         */
        public static void validateX(int fieldMaxLen, BigInteger value) throws IllegalArgumentException {
            final BigInteger maxValue;




            if (fieldMaxLen < 0) {
                throw new IllegalArgumentException("Negative field maximum length");
            } else if (value == null) {
                return;
            } else if (fieldMaxLen >= Integer.MAX_VALUE / 8) {
                throw new UnsupportedOperationException(
                        String.format("Unsupported validation (fieldMaxLen: %d)", fieldMaxLen));
            } else if (fieldMaxLen == 0) {
                throw new IllegalArgumentException("Field does not accept data");
            } else {
                maxValue = new BigInteger("2")
                        .pow(fieldMaxLen*8)
                        .subtract(BigInteger.ONE);
            }

            if (value.compareTo(BigInteger.ZERO) < 0 || value.compareTo(maxValue) > 0) {
                throw new IllegalArgumentException(
                        String.format("Invalid value: %d (min: 0, max: %d)", value, maxValue));
            }
        }




        /**
         * Converts through the decimal string, so negative longs reach the range check and are
         * rejected.
         */
        public static void validateX(int fieldMaxLen, long value) throws IllegalArgumentException {
            validateX(fieldMaxLen, new BigInteger(Long.toString(value)));
        }




        /**
         * fieldMaxLen counts bytes; a null array counts as empty.
         */
        public static void validateB(int fieldMaxLen, byte[] rawValue) {




            if (fieldMaxLen < 0) {
                throw new IllegalArgumentException("Negative field maximum length");
            } else {
                rawValue = (rawValue == null ? EMPTY_RAW : rawValue);
            }

            if (rawValue.length > fieldMaxLen) {
                if (fieldMaxLen == 0) {
                    throw new IllegalArgumentException("Field does not accept data");
                } else {
                    throw new IllegalArgumentException(
                            String.format("Invalid data length: %d (max: %d)", rawValue.length, fieldMaxLen));
                }
            }
        }




        /**
         * Each byte takes two hex characters, so a 4-byte field accepts up to 8 characters.
         */
        public static void validateB(int fieldMaxLen, String hexValue) {
            validateH(fieldMaxLen * 2, hexValue);
        }




        private static final byte[] EMPTY_RAW = new byte[0];





        /**
         * Runs setter only while nothing has been built and setIf holds. A false setIf is reported
         * as the property already being set. Runtime failures from the setter come back as
         * IllegalArgumentException: with a name, "X: " is prefixed and the message's first letter
         * is lowercased, so "Invalid value" becomes "X: invalid value".
         */
        protected final void setProperty(boolean setIf, Setter setter, String propertyName)
                throws IllegalStateException, IllegalArgumentException {
            if (clrdata != null) {
                throw new IllegalStateException("Command already built");
            } else if (!setIf) {
                throw new IllegalStateException(
                        String.format("Property already set%s",
                                (propertyName == null || propertyName.isEmpty() ?
                                        "" : String.format(": %s", propertyName))));
            }





            try {
                setter.set();
            } catch (RuntimeException e) {
                String prefix = (propertyName == null || propertyName.isEmpty() ? "" : String.format("%s: ", propertyName));
                String suffix = e.getMessage();
                if (!prefix.isEmpty()) suffix = Character.toLowerCase(suffix.charAt(0)) + suffix.substring(1);
                throw new IllegalArgumentException(String.format("%s%s", prefix, suffix));
            }
        }




        protected final void setProperty(boolean setIf, Setter setter)
                throws IllegalStateException, IllegalArgumentException {
            setProperty(setIf, setter, null);
        }



        protected abstract AbecsBuffer buildCLRDATA();


        /**
         * Builds once and caches; later calls return the same buffer until reset clears it.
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
         * Clears the cache so the next getCLRDATA rebuilds and setProperty accepts changes again.
         */
        protected void reset() {
            clrdata = null;
        }



        public interface Setter { void set(); }


        /**
         * Non-null once built; setProperty checks it to refuse changes after building.
         */
        AbecsBuffer clrdata = null;







    }
}
