/*
 * Builds the FCX command from an option string plus an optional ARC, EMV data, tag list and
 * timeout. Its reply wrapper exposes the PP_FCXRES flags, the EMV data and the PP_ISRESULTS data.
 * Each setter may run once, and only before getCLRDATA first runs. That first call encodes the
 * parameters in a fixed order and caches the buffer, after which every setter throws. An ARC is
 * required when the first option flag is '0' or '1', and replies with id NTM are kept as
 * notifications carrying a message.
 */
package br.com.alvonia.gpinpad;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

public final class FCX extends Command {

    public static final class Response extends br.com.alvonia.gpinpad.Response.AbecsResponse {
        final String notificationMessage;

        Response(br.com.alvonia.gpinpad.Response rawResponse) {
            super(rawResponse);
            // An NTM reply must be a Response.Notification for this cast to hold; its message is
            // kept so callers can show it.
            if(getId().equals("NTM")) {
                this.notificationMessage = ((Response.Notification)rawResponse).getMessage();
            } else {
                this.notificationMessage = null;
            }
        }

        public String getNotificationMessage() {
            return this.notificationMessage;
        }

        /**
         * Each of these getters fetches the first parameter with its tag and returns null when the
         * reply has none.
         */
        public String getFcxRes() {
            PP_FCXRES fcxRes = (PP_FCXRES) getFirstParameter(0x8058);
            return (fcxRes == null) ? null : fcxRes.getStrFlags();
        }

        public byte[] getEmvData() {
            PP_EMVDATA emvData = (PP_EMVDATA) getFirstParameter(0x8054);
            return (emvData == null) ? null : emvData.getData();
        }

        public byte[] getIsResults() {
            PP_ISRESULTS isResults = (PP_ISRESULTS) getFirstParameter(0x8059);
            return (isResults == null) ? null : isResults.getData();
        }

        @Override
        public FCX getCommand() {
            return (FCX) super.getCommand();
        }

        @Override
        public String toString() {
            if(getId().equals("NTM")) {
                return new Response.Notification(this).toString();
            }
            if(getId().equals(FCX.ID) && getStatus() == Response.Status.OK) {
                // LinkedHashMap keeps insertion order, so parameters print as PP_FCXRES,
                // PP_EMVDATA, PP_ISRESULTS; each lookup runs only when its entry is printed.
                Map<String,ParamGetter> map = new LinkedHashMap<String,ParamGetter>();
                map.put(PP_FCXRES.class.getSimpleName(), () -> getFirstParameter(0x8058));
                map.put(PP_EMVDATA.class.getSimpleName(), () -> getFirstParameter(0x8054));
                map.put(PP_ISRESULTS.class.getSimpleName(), () -> getFirstParameter(0x8059));

                StringBuilder sb = new StringBuilder(super.toString()).append(" { ");

                int i = 0;
                for(Map.Entry<String,ParamGetter> entry : map.entrySet()) {
                    if(i > 0) sb.append(", ");
                    Parameter p = entry.getValue().getParam();
                    sb.append(entry.getKey()).append(": ").append(p == null ? "(UNDEFINED)" : p);
                    i++;
                }

                sb.append(" }");

                return sb.toString();
            }
            return super.toString();
        }
    }

    /**
     * Lets toString hold parameter lookups as lambdas that run only while the string is assembled.
     */
    private interface ParamGetter {
        Parameter getParam();
    }

    static final String ID = "FCX";

    /**
     * Required at construction; the other SPE fields stay null until their setter runs, and only
     * non-null ones are sent.
     */
    final SPE_FCXOPT options;
    SPE_ARC arc;
    SPE_EMVDATA emvData;
    SPE_TAGLIST tagList;
    SPE_TIMEOUT timeout;
    /**
     * Null until the first getCLRDATA call; once set, the command counts as built and its
     * properties are frozen.
     */
    AbecsBuffer clrdata;

    public FCX(String options) {
        super(ID, true);
        this.options = new SPE_FCXOPT(options);
    }

    /**
     * Guards every setter, because once the buffer is cached later changes could no longer reach
     * the sent command.
     */
    private void checkCommandBuilt() throws IllegalStateException {
        if(this.clrdata != null) {
            throw new IllegalStateException("Command already built");
        }
    }

    /**
     * Rejects a second call to the same setter, so each property is sent at most once.
     */
    private void checkPropertySet(Object fieldValue) throws IllegalStateException {
        if(fieldValue != null) {
            throw new IllegalStateException("Property already set");
        }
    }

    public String getOptions() {
        return this.options.getStrFlags();
    }

    public String getARC() {
        return (this.arc == null) ? null : this.arc.getARC();
    }

    public FCX setARC(String arc) throws IllegalStateException {
        this.checkCommandBuilt();
        this.checkPropertySet(this.arc);
        this.arc = new SPE_ARC(arc);
        return this;
    }

    public byte[] getEmvData() {
        return (this.emvData == null) ? null : this.emvData.getData();
    }

    public FCX setEmvData(byte[] data) throws IllegalStateException {
        this.checkCommandBuilt();
        this.checkPropertySet(this.emvData);
        this.emvData = new SPE_EMVDATA(data);
        return this;
    }

    public FCX setEmvData(String hexData) {
        this.checkCommandBuilt();
        this.checkPropertySet(this.emvData);
        this.emvData = new SPE_EMVDATA(hexData);
        return this;
    }

    public byte[] getTagList() {
        return (this.tagList == null) ? null : this.tagList.getData();
    }

    public FCX setTagList(byte[] tags) throws IllegalStateException {
        this.checkCommandBuilt();
        this.checkPropertySet(this.tagList);
        this.tagList = new SPE_TAGLIST(tags);
        return this;
    }

    public FCX setTagList(String hexTags) {
        this.checkCommandBuilt();
        this.checkPropertySet(this.tagList);
        this.tagList = new SPE_TAGLIST(hexTags);
        return this;
    }

    /**
     * Returns -1 when no timeout was set.
     */
    public int getTimeout() {
        return (this.timeout == null) ? -1 : this.timeout.getTimeout();
    }

    public FCX setTimeout(int timeout) throws IllegalStateException {
        this.checkCommandBuilt();
        this.checkPropertySet(this.timeout);
        this.timeout = new SPE_TIMEOUT(timeout);
        return this;
    }

    @Override
    public Response send(Connection connection) throws IOException {
        return (Response) super.send(connection);
    }

    @Override
    protected AbecsBuffer getCLRDATA() {
        // Parameters are appended as options, ARC, EMV data, tag list and timeout, skipping any
        // that are null.
        if(this.clrdata == null) {
            AbecsBuilder builder = new AbecsBuilder(ID).addParameter(this.options);
            if(this.arc == null) {
                // Only the first option flag decides whether an ARC is mandatory: options starting
                // with '0' or '1' and no ARC throw, while any other first flag builds without one.
                switch(this.options.getStrFlags().charAt(0)) {
                    case '0': case'1':
                        throw new IllegalStateException("Missing ARC");
                    default:
                        break;
                }
            } else {
                builder.addParameter(this.arc);
            }
            if(this.emvData != null) builder.addParameter(this.emvData);
            if(this.tagList != null) builder.addParameter(this.tagList);
            if(this.timeout != null) builder.addParameter(this.timeout);
            // If the missing-ARC check throws, clrdata stays null, so setARC can still be called
            // before trying again.
            this.clrdata = builder.build();
        }
        return this.clrdata;
    }

    @Override
    public Response readResponse(Connection connection) throws IOException {
        br.com.alvonia.gpinpad.Response rawResponse = super.readResponse(connection);
        // A null raw reply is passed through as null instead of being wrapped.
        return (rawResponse == null) ? null : new Response(rawResponse);
    }

    @Override
    public String toString() {
        // Unset properties print as (UNDEFINED), always in this fixed order.
        Map<String,Object> properties = new LinkedHashMap<String,Object>();
        properties.put("SPE_FCXOPT", this.options);
        properties.put("SPE_ARC", this.arc);
        properties.put("SPE_EMVDATA", this.emvData);
        properties.put("SPE_TAGLIST", this.tagList);
        properties.put("SPE_TIMEOUT", this.timeout);

        StringBuilder sb = new StringBuilder(super.toString()).append(" { ");

        int i = 0;
        for(Map.Entry<String,Object> entry : properties.entrySet()) {
            if(i > 0) sb.append(", ");
            String value;
            if(entry.getValue() == null) {
                value = "(UNDEFINED)";
            } else {
                value = entry.getValue().toString();
                if(entry.getValue() instanceof SPE_DSPMSG) {
                    value = String.format("\"%s\"", value);
                }
            }
            sb.append(entry.getKey()).append(": ").append(value);
            i++;
        }

        sb.append(" }");

        return sb.toString();
    }

}
