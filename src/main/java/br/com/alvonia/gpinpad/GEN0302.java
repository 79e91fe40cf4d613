package br.com.alvonia.gpinpad;

import java.io.IOException;
import java.util.Locale;

/**
 * GEN/03/02 - Retrieves EMV data for a list of tags.
 *
 * <p>The tags are given as a hex-encoded string; on success, the response holds the
 * corresponding data in the G0302_EMVDAT field.
 */
public final class GEN0302 extends Command {
    /**
     * Every GEN command shares this id; it is used both to send and to match the reply.
     */
    private static final String ID = "GEN";

    private final String tags;

    /**
     * Packet response.
     */
    public static final class Response extends br.com.alvonia.gpinpad.Response {
        private final String emvDat;

        /**
         * Only an OK reply with the GEN id is parsed; otherwise emvDat stays null.
         */
        private Response(final br.com.alvonia.gpinpad.Response rawResponse) {
            super(rawResponse);
            if (getId().equals(ID) && getStatus() == Status.OK) {
                final AbecsBuffer buffer = getPayloadData();
                // Marks the position and restores it in finally, leaving the payload unread for
                // later readers.
                final Buffer.State state = buffer.mark();
                try {
                    // The first 3-digit field is a length that also covers the next 3-digit field.
                    // That is why 3 is subtracted before reading the EMV data.
                    final int rspLen1 = buffer.readN(3).intValue();
                    buffer.readN(3);
                    this.emvDat = buffer.readH(rspLen1 - 3, false);
                } finally {
                    buffer.reset(state);
                }
            } else this.emvDat = null;
        }

        /**
         * Gets the G0302_EMVDAT.
         *
         * @return the G0302_EMVDAT.
         */
        public String getEmvDat() {
            return emvDat;
        }

        /**
         * Gets the command associated with this response.
         *
         * @return the command associated with this response.
         */
        @Override
        public GEN0302 getCommand() {
            return (GEN0302) super.getCommand();
        }

        @Override
        public String toString() {
            String base2str = getId().equals("ERR") ? "ERR" : "GEN/03/02";
            if (getStatus() != null) base2str = String.format("[%s] RSP_STAT: ST_%s", base2str,
                    getStatus().name());
            else base2str = String.format("[%s] RSP_STAT: %d", base2str, getStatusCode());
            if (getStatus() != Status.OK) return base2str;
            // An empty EMV data string is shown as "" so it stands out in logs.
            return String.format("%s { G0302_EMVDAT: %s }", base2str,
                    emvDat.isEmpty() ? "\"\"" : emvDat);
        }
    }

    /* Builds the payload data of this command */
    private final Builder builder = new Builder() {
        @Override
        protected AbecsBuffer buildCLRDATA() {
            // A null tag list is sent as empty, with zero length fields.
            final String mTags = GEN0302.this.tags == null ? "" : GEN0302.this.tags;

            // tags: max: 256
            final int tagsLen = mTags.length();

            // The fixed part is 3+3+2+3+2 = 13 bytes. The cmd ID length is 7 plus the tag length
            // (2+3+2), and the data length is 2 plus the tag length. For example, 4 tag digits
            // give 17, 11 and 6.
            return new AbecsBuffer(13 + tagsLen).writeA(3, "GEN") // ABECS applet: GEN
                    .writeN(3, 7 + tagsLen) // cmd ID length
                    .writeN(2, 3L) // cmd ID: 03 (dec)
                    .writeN(3, 2 + tagsLen) // data length
                    .writeA(2, "02") // command code
                    .writeH(tagsLen, mTags); // tags
        }
    };

    /**
     * Creates a new command instance.
     *
     * @param  tags      hex-encoded tags list.
     * @throws IllegalArgumentException if some parameter is invalid.
     */
    @Deprecated
    public GEN0302(final String tags) {
        super(ID, false);

        try {
            // The tags must be hex of at most 256 digits. The validator's message is reused with
            // its first letter lowered.
            Builder.validateH(256, tags);
        } catch (final IllegalArgumentException e) {
            String reason = e.getMessage();
            reason = Character.toLowerCase(reason.charAt(0)) + reason.substring(1);
            throw new IllegalArgumentException("Invalid tags: " + reason);
        }
        // Tags are stored upper-case with Locale.ROOT, so the result does not depend on the
        // default locale.
        this.tags = tags == null ? null : tags.toUpperCase(Locale.ROOT);
    }

    /**
     * Gets the tags list.
     *
     * @return the tags list.
     */
    public String getTags() {
        return tags;
    }

    /**
     * <b>This method may block. Invoke it carefully.</b><br>
     * Sends the command and waits for the response.
     *
     * @param  connection the connection with the PIN pad.
     * @return the response.
     * @throws IOException on I/O errors, <i>no response</i>.
     * @see    Response
     */
    @Override
    public Response send(final Connection connection) throws IOException {
        return (Response) super.send(connection);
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
     * Gets the value of the <i>payload data</i> field that will be used in the
     * {@linkplain #send(Connection) send} operation.
     *
     * @return the value of the <i>payload data</i> field that will be used in the
     *     {@linkplain #send(Connection) send} operation.
     */
    @Override
    protected AbecsBuffer getCLRDATA() {
        return builder.getCLRDATA();
    }

    /**
     * Returns a {@code String} representation of this command object.
     *
     * @return a {@code String} representation of this command object.
     */
    @Override
    public String toString() {
        return String.format("[GEN/03/02] { G0302_TAGS: %s }",
                tags == null ? "(null)" : tags.isEmpty() ? "\"\"" : tags);
    }
}
