/*
 * Builds the GCD command, which sends a message index with optional minimum and maximum digit
 * counts and a timeout. It reads back the string in the reply's PP_VALUE parameter. Each setter
 * works once, and only until getCLRDATA caches the encoded buffer. For properties never set, the
 * getters report defaults of 0, 32 and -1, but none of these defaults are sent. An NTM reply is
 * held as a notification, and its message is exposed instead of a value.
 */
package br.com.alvonia.gpinpad;

import java.io.IOException;

public final class GCD extends Command {

    public static final class Response extends br.com.alvonia.gpinpad.Response.AbecsResponse {
        final String value;
        final String notificationMessage;

        Response(br.com.alvonia.gpinpad.Response rawResponse) {
            super(rawResponse);
            // Compares the numeric status code; an OK GCD reply takes PP_VALUE, and a missing
            // parameter leaves value null.
            if(rawResponse.getId().equals(GCD.ID) && this.getStatusCode() == br.com.alvonia.gpinpad.Response.Status.OK.getCode()) {
                this.notificationMessage = null;
                PP_VALUE value = (PP_VALUE)this.getFirstParameter(0x804D);
                this.value = (value == null) ? null : value.toString();
            } else {
                this.value = null;
                // A non-OK or foreign reply leaves value null; only an NTM reply, which must then
                // be a Response.Notification, supplies a message.
                if(rawResponse.getId().equals("NTM")) {
                    this.notificationMessage = ((Response.Notification)rawResponse).getMessage();
                } else {
                    this.notificationMessage = null;
                }
            }
        }

        public String getValue() {
            return this.value;
        }

        public String getNotificationMessage() {
            return this.notificationMessage;
        }

        @Override
        public GCD getCommand() {
            return (GCD) super.getCommand();
        }

        @Override
        public String toString() {
            if(getId().equals("NTM")) {
                return new Response.Notification(this).toString();
            }
            // Replies that are neither NTM nor GCD print in the base format; a GCD reply appends
            // its quoted value only when OK.
            if(!getId().equals(GCD.ID)) {
                return super.toString();
            }

            StringBuilder sb = new StringBuilder(super.toString());

            if(this.getStatus() == br.com.alvonia.gpinpad.Response.Status.OK) {
                sb.append(" { PP_VALUE: \"").append(this.value).append("\" }");
            }

            return sb.toString();
        }
    }

    static final String ID = "GCD";

    /**
     * Values the getters report when the matching property was never set; they are not written
     * into the command.
     */
    static final int DEFAULT_MIN_DIGITS = 0;
    static final int DEFAULT_MAX_DIGITS = 32;
    static final int DEFAULT_TIMEOUT = -1;

    final SPE_MSGIDX msgidx;
    SPE_MINDIG minDig;
    SPE_MAXDIG maxDig;
    SPE_TIMEOUT timeout;
    /**
     * Cached by the first getCLRDATA call; once it is set, every setter throws.
     */
    AbecsBuffer clrdata;

    public GCD(int msgIdx) {
        super(ID, true);
        this.msgidx = new SPE_MSGIDX(msgIdx);
    }

    public int getMsgIdx() {
        return this.msgidx.getMsgIndex();
    }

    public int getMinDigits() {
        return (this.minDig == null) ? GCD.DEFAULT_MIN_DIGITS : this.minDig.getMinDigits();
    }

    public GCD setMinDigits(int minDigits) throws IllegalStateException {
        if(this.clrdata != null) throw new IllegalStateException("Command already built");
        if(this.minDig != null) throw new IllegalStateException("Property already set");
        this.minDig = new SPE_MINDIG(minDigits);
        return this;
    }

    public int getMaxDigits() {
        return (this.maxDig == null) ? GCD.DEFAULT_MAX_DIGITS : this.maxDig.getMaxDigits();
    }

    public GCD setMaxDigits(int maxDigits) throws IllegalStateException {
        if(this.clrdata != null) throw new IllegalStateException("Command already built");
        if(this.maxDig != null) throw new IllegalStateException("Property already set");
        this.maxDig = new SPE_MAXDIG(maxDigits);
        return this;
    }

    public int getTimeout() {
        return (this.timeout == null) ? GCD.DEFAULT_TIMEOUT : this.timeout.getTimeout();
    }

    public GCD setTimeout(int timeout) throws IllegalStateException {
        if(this.clrdata != null) throw new IllegalStateException("Command already built");
        if(this.timeout != null) throw new IllegalStateException("Property already set");
        this.timeout = new SPE_TIMEOUT(timeout);
        return this;
    }

    /**
     * @param connection The connection that shall be used
     * @return A response instance
     */
    @Override
    public Response send(Connection connection) throws IOException {
        return (Response) super.send(connection);
    }

    @Override
    protected AbecsBuffer getCLRDATA() {
        if(this.clrdata == null) {
            // The message index always comes first, followed by minimum digits, maximum digits and
            // timeout when each is set.
            AbecsBuilder builder = new AbecsBuilder(ID).addParameter(this.msgidx);
            if(this.minDig != null) builder.addParameter(this.minDig);
            if(this.maxDig != null) builder.addParameter(this.maxDig);
            if(this.timeout != null) builder.addParameter(this.timeout);
            // Compared only when both bounds are set: a minimum of 6 with a maximum of 4 throws,
            // but a single bound is not checked against the other's default. Throwing leaves
            // clrdata null.
            if(this.maxDig != null && this.minDig != null && this.maxDig.getMaxDigits() < this.minDig.getMinDigits()) {
                throw new IllegalStateException("SPE_MAXDIG < SPE_MINDIG");
            }
            this.clrdata = builder.build();
        }
        return this.clrdata;
    }

    @Override
    public Response readResponse(Connection connection) throws IOException {
        br.com.alvonia.gpinpad.Response rawResponse = super.readResponse(connection);
        // A null raw reply stays null instead of being wrapped.
        return rawResponse == null ? null : new Response(rawResponse);
    }

    @Override
    public String toString() {
        // Unset properties print as (undefined) rather than as their default values.
        return new StringBuilder(super.toString()).append(" { ")
                .append("SPE_MSGIDX: ").append(this.msgidx)
                .append(", SPE_MINDIG: ").append((this.minDig != null) ? this.minDig : "(undefined)")
                .append(", SPE_MAXDIG: ").append((this.maxDig != null) ? this.maxDig : "(undefined)")
                .append(", SPE_TIMEOUT: ").append((this.timeout != null) ? this.timeout : "(undefined)")
                .append(" }").toString();
    }

}
