package br.com.alvonia.gpinpad;

import java.io.IOException;

/**
 * This command is used for card information exchange between PIN Pad and HOST terminal.
 * <p>
 * The options parameter (SPE_CEXOPT) is composed by combinations of option characters, without separators.
 * A timeout (SPE_TIMEOUT) and a PAN mask (SPE_PANMASK) may optionally be set before the command is built.
 * </p>
 * <p>
 * The response may also be a notification, whose message is then available from the response.
 * </p>
 */
public final class CEX extends Command {

    /** Command ID */
    private static final String ID = "CEX";

    /**
     * The options are fixed at construction time, while the timeout and PAN mask stay optional
     * until the command is built.
     */
    final SPE_CEXOPT options;

    /**
     * This holds the built command data; once it is non-null, setTimeout and setPanMask refuse any
     * further change.
     */
    AbecsBuffer clrdata;

    SPE_TIMEOUT timeout;

    SPE_PANMASK panmask;

    /**
     * Response to CEX command
     */
    public static final class Response extends br.com.alvonia.gpinpad.Response.AbecsResponse {

        private final PP_EVENT event;

        private final PP_TRK1INC trk1inc;

        private final PP_TRK2INC trk2inc;

        private final PP_TRK3INC trk3inc;

        private final String notificationMessage;

        Response(br.com.alvonia.gpinpad.Response rawResponse) {
            super(rawResponse);
            // Result fields are read only from a CEX response with status OK; any other response
            // leaves them null.
            if (rawResponse.getId().equals(CEX.ID)
                && getStatusCode() == br.com.alvonia.gpinpad.Response.Status.OK.getCode()) {
                this.event = (PP_EVENT) getFirstParameter(32832);
                this.trk1inc = (PP_TRK1INC) getFirstParameter(32833);
                this.trk2inc = (PP_TRK2INC) getFirstParameter(32834);
                this.trk3inc = (PP_TRK3INC) getFirstParameter(32835);
                this.notificationMessage = null;
            } else {
                this.event = null;
                this.trk1inc = null;
                this.trk2inc = null;
                this.trk3inc = null;
                // An NTM response is cast to Notification so that its message can be kept.
                if (rawResponse.getId().equals("NTM")) {
                    this.notificationMessage =
                        ((br.com.alvonia.gpinpad.Response.Notification) rawResponse).getMessage();
                } else {
                    this.notificationMessage = null;
                }
            }
        }

        /**
         * Gets the event type
         * @return The event type, null if not defined
         */
        public PP_EVENT.Type getEvent() {
            return event == null ? null : event.getType();
        }

        /**
         * Gets the Track 1 Include bitmap
         * @return The track 1 include bitmap string, null if not defined
         * @see PP_TRK1INC#toString
         */
        public String getTrk1Inc() {
            return trk1inc == null ? null : trk1inc.toString();
        }

        /**
         * Gets the Track 2 Include bitmap
         * @return The track 2 include bitmap string, null if not defined
         * @see PP_TRK2INC#toString
         */
        public String getTrk2Inc() {
            return trk2inc == null ? null : trk2inc.toString();
        }

        /**
         * Gets the Track 3 Include bitmap
         * @return The track 3 include bitmap string, null if not defined
         * @see PP_TRK3INC#toString
         */
        public String getTrk3Inc() {
            return trk3inc == null ? null : trk3inc.toString();
        }

        public String getNotificationMessage() {
            return notificationMessage;
        }

        @Override
        public CEX getCommand() {
            return (CEX) super.getCommand();
        }

        @Override
        public String toString() {
            // NTM and foreign responses are printed in their own format; the CEX field list is
            // shown only for CEX responses.
            if (getId().equals("NTM")) {
                return new br.com.alvonia.gpinpad.Response.Notification(this).toString();
            } else if (!getId().equals(CEX.ID)) {
                return super.toString();
            }

            StringBuilder sb = new StringBuilder(super.toString());
            if (getStatus() == br.com.alvonia.gpinpad.Response.Status.OK) {
                sb.append(" { ")
                    .append(String.format("PP_EVENT: %s", event == null ? "(UNDEFINED)" : event))
                    .append(String.format(", PP_TRK1INC: %s",
                        trk1inc == null ? "(UNDEFINED)" : String.format("\"%s\"", trk1inc)))
                    .append(String.format(", PP_TRK2INC: %s",
                        trk2inc == null ? "(UNDEFINED)" : String.format("\"%s\"", trk2inc)))
                    .append(String.format(", PP_TRK3INC: %s",
                        trk3inc == null ? "(UNDEFINED)" : String.format("\"%s\"", trk3inc)))
                    .append(" }");
            }

            return sb.toString();
        }
    }

    /**
     * Creates new command instance.
     * @param options The SPE_CEXOPT parameter {@code String} value
     */
    public CEX(String options) {
        // The constructor only stores the options; the command data is built lazily in getCLRDATA.
        super(ID, true);
        this.options = new SPE_CEXOPT(options);
    }

    /**
     * Returns the command options
     * @return The string options
     */
    public String getOptions() {
        return options.getStrFlags();
    }

    /**
     * Sets the timeout for the given method.
     * @param timeout The timeout, in seconds, to be set
     * @return This object itself
     * @throws IllegalStateException If timeout is already set or the command has been already used
     */
    public CEX setTimeout(int timeout)
        throws IllegalStateException {

        // Each optional parameter can be set only once and only before the command data is built.
        if (this.timeout != null) {
            throw new IllegalStateException("Timeout already set");
        }
        if (clrdata != null) {
            throw new IllegalStateException("Command already built");
        }

        this.timeout = new SPE_TIMEOUT(timeout);

        return this;
    }

    /**
     * Gets the timeout that will be used in this command
     * @return The timeout, in seconds, previously set with {@link #setTimeout}, or -1 if it is not set
     */
    public int getTimeout() {
        return timeout == null ? -1 : timeout.getTimeout();
    }

    /**
     * Sets the PAN mask
     * @param leftClearDigits Number of clear digits on the left
     * @param rightClearDigits Number of clear digits on the right
     * @return This instance
     * @throws IllegalStateException If PAN mask is already set or the command has been already used
     * @see SPE_PANMASK#SPE_PANMASK(int, int)
     */
    public CEX setPanMask(int leftClearDigits, int rightClearDigits)
        throws IllegalStateException {

        if (this.panmask != null) {
            throw new IllegalStateException("PAN mask already set");
        }
        if (clrdata != null) {
            throw new IllegalStateException("Command already built");
        }

        this.panmask = new SPE_PANMASK(leftClearDigits, rightClearDigits);

        return this;
    }

    /**
     * Gets the set PAN mask on the command
     * @return The set PAN mask
     * @see SPE_PANMASK
     */
    public SPE_PANMASK getPanmask() {
        return panmask;
    }

    @Override
    protected AbecsBuffer getCLRDATA() {

        if (clrdata == null) {
            // The parameters are added in a fixed order: options, then the timeout and PAN mask if
            // they are set.
            AbecsBuilder builder = new AbecsBuilder(ID)
                .addParameter(options);

            if (timeout != null) {
                builder.addParameter(timeout);
            }
            if (panmask != null) {
                builder.addParameter(panmask);
            }

            // The result is cached, so later calls return the same buffer, and any setter call
            // after this point throws.
            clrdata = builder.build();
        }

        return clrdata;
    }

    @Override
    public Response send(Connection connection)
        throws IOException {

        return (Response) super.send(connection);
    }

    @Override
    public Response readResponse(Connection connection)
        throws IOException {

        br.com.alvonia.gpinpad.Response rawResponse = super.readResponse(connection);
        // A null raw response is passed on as null instead of being wrapped.
        return rawResponse == null ? null : new Response(rawResponse);
    }

    @Override
    public String toString() {
        return new StringBuilder(super.toString())
            .append(" { ")
            .append(String.format("SPE_CEXOPT: \"%s\"", options))
            .append(String.format(", SPE_TIMEOUT: %s", timeout == null ? "(UNDEFINED)" : timeout.toString()))
            .append(String.format(", SPE_PANMASK: %s", panmask == null ? "(UNDEFINED)" : panmask.toString()))
            .append(" }")
            .toString();
    }
}
