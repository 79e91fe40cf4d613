package br.com.alvonia.gpinpad;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * GEN/02/K3 - Query of the keys stored in the PIN pad.
 *
 * <p>This command retrieves the status of the keys of a given type and use stored in the PIN pad,
 * for the <i>range</i> of {@link GEN02K3#getFromIdx() fromIdx} to {@link GEN02K3#getToIdx() toIdx}
 * index.
 *
 * <p>When the operation was successful (i.e. {@link Response#getStatus()} returns
 * {@link Response.Status#OK OK}), its <i>payload data</i> will contain an ordered list of key
 * status, one character per index, starting at {@code fromIdx}. In case of a key not found, a
 * {@link KeyStatus#NOT_FOUND NOT_FOUND} status is returned. In case of a key found, a
 * {@link KeyStatus#FOUND FOUND} status is returned. Otherwise the
 * {@link KeyStatus#UNSUPPORTED UNSUPPORTED} status may be returned. A sample list of
 * {@code fromIdx: 0, toIdx: 9} might contain the {@code "0110000000"} value, which indicates that
 * keys with indexes from 0 to 9 were searched in the PIN pad and it only found the keys with
 * indexes 1 and 2.
 */
public final class GEN02K3 extends Command {
    /**
     * Every GEN command shares the "GEN" id; Response only parses the payload when the reply
     * carries this id and status OK.
     */
    private static final String ID = "GEN";

    /**
     * Fixed at construction; getCLRDATA writes these fields as they stand.
     */
    final KeyType keyType;
    final KeyUse keyUse;
    final int fromIdx;
    final int toIdx;

    /**
     * Types of keys.
     */
    public enum KeyType {
        /**
         * Master Key scheme, DES.
         */
        @Deprecated MK_DES(0x00), // 0
        /**
         * Master Key scheme, Triple DES.
         */
        MK_TDES(0x01), // 1
        /**
         * DUKPT scheme, DES.
         */
        @Deprecated DUKPT_DES(0x02), // 2
        /**
         * DUKPT scheme, Triple DES.
         */
        DUKPT_TDES(0x03); // 3

        final int code;

        KeyType(int code) {
            this.code = code;
        }

        @Override
        public String toString() {
            return name();
        }
    }

    /**
     * Key uses.
     */
    public enum KeyUse {
        /**
         * PIN Encryption.
         */
        PIN(0x00), // 0
        /**
         * Data Encryption.
         */
        DATA(0x01); // 1

        final int code;

        KeyUse(int code) {
            this.code = code;
        }

        @Override
        public String toString() {
            return name();
        }
    }

    /**
     * Statuses of a key. May be {@link #NOT_FOUND}, {@link #FOUND} or {@link #UNSUPPORTED}.
     */
    public enum KeyStatus {
        /**
         * Key was not found.
         */
        NOT_FOUND('0'), // '0'
        /**
         * Key was found.
         */
        FOUND('1'), // '1'
        /**
         * Unsupported.
         */
        UNSUPPORTED('2'); // '2'

        /**
         * Reverse lookup from the wire character to the enum, filled once when the class loads.
         */
        static final Map<Character, KeyStatus> MAP = new HashMap<Character, KeyStatus>();

        static {
            for (final KeyStatus status : KeyStatus.values()) {
                MAP.put(Character.valueOf(status.code), status);
            }
        }

        /**
         * Returns null for any character outside '0', '1' and '2'. Callers must handle an unknown
         * code.
         */
        static KeyStatus getInstance(final char code) {
            return MAP.get(Character.valueOf(code));
        }

        final char code;

        KeyStatus(final char code) {
            this.code = code;
        }

        @Override
        public String toString() {
            return name();
        }
    }

    /**
     * Packet response.
     */
    public static final class Response extends br.com.alvonia.gpinpad.Response {
        final String statuses;

        /**
         * Parses the status string only on an OK reply with the GEN id. Otherwise statuses stays
         * null, so every getter returns null.
         */
        Response(final br.com.alvonia.gpinpad.Response rawResponse) {
            super(rawResponse);
            if (getId().equals(ID) && getStatus() == Status.OK) {
                final AbecsBuffer payloadData = getPayloadData();
                // Marks the payload position and restores it in finally, so other readers of the
                // same buffer still start from the beginning.
                final Buffer.State state = payloadData.mark();
                try {
                    // The first 3-digit field is skipped; only the second one, the length of the
                    // status list, is used.
                    payloadData.readN(3);
                    final int outLen = payloadData.readN(3).intValue();
                    final byte[] statusesBytes = payloadData.readB(outLen);
                    final int invalidIndex;
                    // Each status must be a numeric digit. Anything else fails the whole response,
                    // not just one entry.
                    if ((invalidIndex = Utils.getInvalidIndex(statusesBytes, AbecsBuffer.RANGE_N))
                            != -1)
                        throw new ProtocolException("Invalid G02K3_KEYST at index %d: 0x%02x",
                                invalidIndex, statusesBytes[invalidIndex] & 0xff);
                    statuses = new String(statusesBytes, StandardCharsets.ISO_8859_1);
                } finally {
                    payloadData.reset(state);
                }
            } else statuses = null;
        }

        /**
         * Gets the status of the key at {@code index}.
         *
         * @param  index     index of the key.
         * @return The status of the key, or {@code null} if there are no statuses or the status
         *     code is unknown.
         */
        public KeyStatus getKeyStatus(final int index) {
            // The index is a position in the status string, where 0 stands for fromIdx. An index
            // past the string's end throws StringIndexOutOfBoundsException.
            if (statuses == null) return null;
            final char code = statuses.charAt(index);
            return KeyStatus.getInstance(code);
        }

        /**
         * Gets the status of the key at {@code index} as a {@code Byte}.
         *
         * @param  index     index of the key.
         * @return The status of the key, or {@code null} if there are no statuses.
         */
        public Byte getKeyStatusCode(final int index) {
            // Returns the raw character, even one that KeyStatus cannot map.
            if (statuses == null) return null;
            return (byte) statuses.charAt(index);
        }

        /**
         * Gets the ordered list of key status as a {@code String}. This string also provides a
         * 1-to-1 mapping of each index with the status of the corresponding key.
         *
         * @return The ordered list of key status.
         */
        public String getMap() {
            return statuses;
        }

        /**
         * Gets the command associated with this response.
         *
         * @return the command associated with this response.
         */
        @Override
        public GEN02K3 getCommand() {
            return (GEN02K3) super.getCommand();
        }

        @Override
        public String toString() {
            String base2str = getId().equals("ERR") ? "ERR"
                    : "GEN/02/K3";
            if (getStatus() != null) base2str = String.format("[%s] RSP_STAT: ST_%s", base2str,
                    getStatus().name());
            else base2str = String.format("[%s] RSP_STAT: %d", base2str, getStatusCode());
            // A non-OK reply has no status list, so only the header is printed.
            if (getStatus() != Status.OK) return base2str;
            return String.format("%s { G02K3_KEYST: \"%s\" }", base2str, statuses);
        }
    }

    /**
     * Creates a new command instance.
     *
     * @param  keyType   type of key.
     * @param  keyUse    use of the key.
     * @param  fromIdx   range of indexes, from.
     * @param  toIdx     range of indexes, to.
     * @throws IllegalArgumentException if some parameter is invalid.
     * @throws IllegalStateException if {@code fromIdx} is greater than {@code toIdx}.
     */
    @Deprecated
    public GEN02K3(final KeyType keyType, final KeyUse keyUse, final int fromIdx,
            final int toIdx) {
        super(ID, false);

        if (keyType == null) throw new IllegalArgumentException("keyType cannot be null");
        this.keyType = keyType;

        if (keyUse == null) throw new IllegalArgumentException("keyUse cannot be null");
        this.keyUse = keyUse;

        // Each index is sent as a 2-digit numeric field, so only 0 to 99 fits.
        if (fromIdx < 0 || fromIdx > 99)
            throw new IllegalArgumentException(
                    String.format("Invalid fromIdx: %d (min: 0, max: 99)", fromIdx));
        if (toIdx < 0 || toIdx > 99)
            throw new IllegalArgumentException(
                    String.format("Invalid toIdx: %d (min: 0, max: 99)", toIdx));
        // An inverted range throws IllegalStateException rather than IllegalArgumentException, as
        // documented above.
        if (fromIdx > toIdx) throw new IllegalStateException(
                String.format("Invalid range: [%d-%d]", fromIdx, toIdx));

        this.fromIdx = fromIdx;
        this.toIdx = toIdx;
    }

    /**
     * Gets the type of key.
     *
     * @return the type of key.
     */
    public KeyType getKeyType() {
        return keyType;
    }

    /**
     * Gets the use of the key.
     *
     * @return the use of the key.
     */
    public KeyUse getKeyUse() {
        return keyUse;
    }

    /**
     * Gets the range of indexes, from.
     *
     * @return the range of indexes, from.
     */
    public int getFromIdx() {
        return fromIdx;
    }

    /**
     * Gets the range of indexes, to.
     *
     * @return the range of indexes, to.
     */
    public int getToIdx() {
        return toIdx;
    }

    /**
     * Gets the value of the <i>payload data</i> field that will be used in the
     * {@linkplain #send(Connection) send} operation.
     *
     * @return the value of the <i>payload data</i> field that will be used in the
     *     {@linkplain #send(Connection) send} operation.
     */
    @Override
    protected AbecsBuffer getCLRDATA() {
        // Layout is 3+3+2+3+2+1+1+2+2 = 19 bytes. The cmd ID length of 13 counts everything after
        // it (2+3+2+1+1+2+2), and the data length of 8 counts 2+1+1+2+2.
        return new AbecsBuffer(19).writeA(3, "GEN") // ABECS applet: GEN
                .writeN(3, 13L) // cmd ID length
                .writeN(2, 2L) // cmd ID: 02 (dec)
                .writeN(3, 8L) // data length
                .writeA(2, "K3") // command code
                .writeN(1, keyType.code) // KeyType
                .writeN(1, keyUse.code) // KeyUse
                .writeN(2, fromIdx) // Range: from
                .writeN(2, toIdx); // Range: to
    }

    /**
     * <b>INTERNAL USE ONLY.</b><br>
     * Reads the response packet.
     *
     * @throws IOException on I/O errors.
     */
    @Override
    protected Response readResponse(final Connection connection) throws IOException {
        return new Response(super.readResponse(connection));
    }

    /**
     * <b>This method may block. Invoke it carefully.</b><br>
     * Sends the command and waits for the response.
     *
     * @param  connection a connection with the PIN pad.
     * @return the response.
     * @throws IOException on I/O errors.
     * @see    Response
     */
    @Override
    public Response send(final Connection connection) throws IOException {
        return (Response) super.send(connection);
    }

    /**
     * Returns a {@code String} representation of this command object.
     *
     * @return a {@code String} representation of this command object.
     */
    @Override
    public String toString() {
        return String.format(
                "[GEN/02/K3] { G02K3_KEYTYPE: %s, G02K3_KEYUSE: %s, G02K3_IDXINI: %d, G02K3_IDXEND: %d }",
                keyType, keyUse, fromIdx, toIdx);
    }
}
