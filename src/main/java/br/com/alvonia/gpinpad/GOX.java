package br.com.alvonia.gpinpad;

import java.io.IOException;
import java.util.Currency;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * GOX command: captures the PIN and returns it encrypted, along with EMV data.
 */
public final class GOX extends Command {
    static final String ID = "GOX";

    final SPE_ACQREF acqRef;
    final SPE_MTHDPIN pinEncMethod;
    final SPE_KEYIDX keyIdx;

    SPE_TRNTYPE type;
    SPE_AMOUNT amount;
    SPE_CASHBACK cashback;
    SPE_TRNCURR currency;
    SPE_GOXOPT options;
    SPE_WKENC wkEnc;
    SPE_DSPMSG dspMsg;
    SPE_TRMPAR trmPar;
    SPE_EMVDATA emvData;
    SPE_TAGLIST tagList;
    SPE_TIMEOUT timeout;

    AbecsBuffer clrdata;

    /**
     * Response data for a GOX command.
     */
    public final static class Response extends br.com.alvonia.gpinpad.Response.AbecsResponse {
        final String notificationMessage;

        Response(br.com.alvonia.gpinpad.Response binary) {
            super(binary);
            // An NTM reply is a notification sent while the command is still in progress, not the
            // final GOX result. Only in that case is the message captured. For all other replies
            // it stays null, and the PP_* getters are the ones that apply.
            if (getId().equals("NTM")) {
                notificationMessage = ((br.com.alvonia.gpinpad.Response.Notification)binary).getMessage();
            }
            else {
                notificationMessage = null;
            }
        }

        /**
         * Get the notification message (sent by the PIN pad in a NTM response).
         * @return Notification message or {@code null} if no notification was received.
         */
        public String getNotificationMessage() {
            return notificationMessage;
        }

        /**
         * Get an {@link PP_GOXRES} value.
         *
         * @return Operation result (PP_GOXRES parameter) or {@code null} if absent.
         */
        public String getGoxRes() {
            // The numeric argument is the identifier of the parameter inside the response. The
            // same identifiers appear again in toString, so the two must be kept in step. If the
            // PIN pad returned a different type under this identifier, the cast would throw
            // ClassCastException.
            final PP_GOXRES goxRes = (PP_GOXRES)getFirstParameter(32854);
            return goxRes == null ? null : goxRes.toString();
        }

        /**
         * Get a {@link PP_PINBLK} value.
         *
         * @return Protected PIN block (PP_PINBLK parameter) or {@code null} if absent.
         */
        public byte[] getPinBlk() {
            final PP_PINBLK pinBlk = (PP_PINBLK)getFirstParameter(32855);
            return pinBlk == null ? null : pinBlk.getData();
        }

        /**
         * Get a {@link PP_KSN} value.
         *
         * @return KSN (PP_KSN parameter) or {@code null} if absent.
         */
        public byte[] getKSN() {
            final PP_KSN ksn = (PP_KSN)getFirstParameter(32844);
            return ksn == null ? null : ksn.getData();
        }

        /**
         * Get the result EMV data.
         *
         * @return EMV data (PP_EMVDATA parameter) or {@code null} if absent.
         */
        public byte[] getEmvData() {
            final PP_EMVDATA emvData = (PP_EMVDATA)getFirstParameter(32852);
            return emvData == null ? null : emvData.getData();
        }

        @Override
        public GOX getCommand() {
            return (GOX)super.getCommand();
        }

        @Override
        public String toString() {
            if (getId().equals("NTM")) {
                // NTM response
                return new br.com.alvonia.gpinpad.Response.Notification(this).toString();
            }
            else if (getId().equals(GOX.ID) && getStatus() == br.com.alvonia.gpinpad.Response.Status.OK) {
                // A LinkedHashMap keeps insertion order, so the fields always print in the order
                // listed here. A field that is absent prints as "(UNDEFINED)" instead of being
                // skipped.
                Map<String, ParamGetter> m = new LinkedHashMap<>();
                m.put(PP_GOXRES.class.getSimpleName(), () -> getFirstParameter(32854));
                m.put(PP_PINBLK.class.getSimpleName(), () -> getFirstParameter(32855));
                m.put(PP_KSN.class.getSimpleName(), () -> getFirstParameter(32844));
                m.put(PP_EMVDATA.class.getSimpleName(), () -> getFirstParameter(32852));

                final StringBuilder sb = new StringBuilder(super.toString())
                        .append(" { ");

                int i = 0;
                for (Map.Entry<String, ParamGetter> e : m.entrySet()) {
                    if (i > 0) sb.append(", ");
                    final Parameter p = e.getValue().getParam();
                    // The cast to Object makes both branches of the conditional share one type.
                    // That way append(Object) is chosen and the parameter's own toString is used.
                    sb.append(e.getKey()).append(": ").append(p == null ? "(UNDEFINED)" : (Object)p);
                    i++;
                }
                sb.append(" }");

                return sb.toString();
            }
            else {
                return super.toString();
            }
        }
    }

    private interface ParamGetter {
        Parameter getParam();
    }

    /**
     * Every setter calls this guard first. Once getCLRDATA has cached the encoded buffer, any
     * later change would be silently left out of what is sent, so the change is refused instead.
     */
    private void checkCommandBuilt() throws IllegalStateException {
        if (clrdata != null) {
            throw new IllegalStateException("Command already built");
        }
    }

    /**
     * Every optional property can be assigned only once; a second call to its setter throws
     * instead of overwriting it. This holds even across overloads, so setCurrency(String) followed
     * by setCurrency(int) also fails.
     */
    private void checkPropertySet(Object fieldValue) throws IllegalStateException {
        if (fieldValue != null) {
            throw new IllegalStateException("Property already set");
        }
    }

    /**
     * Creates a GOX command.
     *
     * @param acqRef Acquirer reference (SPE_ACQREF parameter).
     * @param pinEncMethod PIN encryption method to be used.
     * @param keyIdx Encryption key index (SPE_KEYIDX parameter).
     */
    public GOX(int acqRef, SPE_MTHDPIN.Method pinEncMethod, int keyIdx) {
        // The second argument to the superclass constructor is passed as true. The three values
        // given here are always sent, while everything else is optional and set through the
        // chained setters.
        super(ID, true);
        this.acqRef = new SPE_ACQREF(acqRef);
        this.pinEncMethod = new SPE_MTHDPIN(pinEncMethod);
        this.keyIdx = new SPE_KEYIDX(keyIdx);
    }

    /**
     * Get a {@link SPE_ACQREF} value.
     *
     * @return Acquirer ID.
     */
    public int getAcqRef() {
        return acqRef.getAcquirerId();
    }

    /**
     * Get a {@link SPE_MTHDPIN} value.
     *
     * @return PIN block encryption method.
     */
    public SPE_MTHDPIN.Method getPinEncMethod() {
        return pinEncMethod.getMethod();
    }

    /**
     * Get a {@link SPE_KEYIDX} value.
     *
     * @return Encryption PIN key index.
     */
    public int getKeyIdx() {
        return keyIdx.getIndex();
    }

    /**
     * Get a {@link SPE_TRNTYPE} value.
     *
     * @return Transaction type or -1 if not set.
     */
    public int getType() {
        // -1 marks an unset value, because the field holds a wrapper object and the return type is
        // a primitive. The same convention is used by getAmount, getCashback and getTimeout.
        return type == null ? -1 : type.getType();
    }

    /**
     * Set a {@link SPE_TRNTYPE} value.
     *
     * @param type Transaction type (SPE_TRNTYPE parameter).
     * @return {@code this}.
     * @throws IllegalStateException Property already set or command already built.
     */
    public GOX setType(int type) throws IllegalStateException {
        checkCommandBuilt();
        checkPropertySet(this.type);
        this.type = new SPE_TRNTYPE(type);
        return this;
    }

    /**
     * Get a {@link SPE_AMOUNT} value.
     *
     * @return Amount in the smallest monetary unit or -1 if not set.
     *
     * @see #getCurrency()
     */
    public long getAmount() {
        return amount == null ? -1 : amount.getAmount();
    }

    /**
     * Set a {@link SPE_AMOUNT} value.
     *
     * @param amount Amount in the smallest monetary unit (SPE_AMOUNT parameter).
     * @return {@code this}.
     * @throws IllegalStateException Property already set or command already built.
     *
     * @see #setCurrency(String)
     */
    public GOX setAmount(long amount) throws IllegalStateException {
        checkCommandBuilt();
        checkPropertySet(this.amount);
        this.amount = new SPE_AMOUNT(amount);
        return this;
    }

    /**
     * Get a {@link SPE_CASHBACK} value.
     *
     * @return Cashback amount or -1 if not set.
     *
     * @see #getCurrency()
     */
    public long getCashback() {
        return cashback == null ? -1 : cashback.getAmount();
    }

    /**
     * Set a {@link SPE_CASHBACK} value.
     *
     * @param amount Cashback amount in the smallest monetary unit (SPE_CASHBACK parameter).
     * @return {@code this}.
     * @throws IllegalStateException Property already set or command already built.
     *
     * @see #setCurrency(String)
     */
    public GOX setCashback(long amount) throws IllegalStateException {
        checkCommandBuilt();
        checkPropertySet(cashback);
        cashback = new SPE_CASHBACK(amount);
        return this;
    }

    /**
     * Get a {@link SPE_TRNCURR} value.
     *
     * @return Monetary value currency or {@code null} if not set.
     */
    public Currency getCurrency() {
        return currency == null ? null : currency.getCurrency();
    }

    /**
     * Set a {@link SPE_TRNCURR} value.
     *
     * @param currencyCode Monetary value currency (SPE_TRNCURR parameter).
     * @return {@code this}.
     * @throws IllegalStateException Property already set or command already built.
     * @throws IllegalArgumentException Unsupported currency code.
     *
     * @see Currency
     */
    public GOX setCurrency(String currencyCode) throws IllegalStateException {
        checkCommandBuilt();
        checkPropertySet(currency);
        // getInstance returns null for a code it does not support. That null is turned into
        // IllegalArgumentException here so that currency is never left holding null after a failed
        // call; the property therefore remains settable.
        final SPE_TRNCURR mCurrency = SPE_TRNCURR.getInstance(currencyCode);
        if (mCurrency == null) {
            throw  new IllegalArgumentException("Unsupported currency code: " + currencyCode);
        }
        currency = mCurrency;
        return this;
    }

    /**
     * Set a {@link SPE_TRNCURR} value from a numeric currency code.
     *
     * @param currencyCode Monetary value currency (SPE_TRNCURR parameter).
     * @return {@code this}.
     * @throws IllegalStateException Property already set or command already built.
     * @throws IllegalArgumentException Unsupported currency code.
     *
     * @see Currency
     */
    public GOX setCurrency(int currencyCode) throws IllegalStateException {
        checkCommandBuilt();
        checkPropertySet(currency);
        // This is the numeric counterpart of the String overload, with the same
        // null-means-unsupported rule.
        final SPE_TRNCURR mCurrency = SPE_TRNCURR.getInstance(currencyCode);
        if (mCurrency == null) {
            throw  new IllegalArgumentException("Unsupported currency code: " + currencyCode);
        }
        currency = mCurrency;
        return this;
    }

    /**
     * Get a {@link SPE_GOXOPT} value.
     *
     * @return Operation options or {@code null} if not set.
     */
    public String getOptions() {
        return options == null ? null : options.getStrFlags();
    }

    /**
     * Set a {@link SPE_GOXOPT} value.
     *
     * @param options Operation options (SPE_GOXOPT parameter).
     * @return {@code this}.
     * @throws IllegalStateException Property already set or command already built.
     */
    public GOX setOptions(String options) throws IllegalStateException {
        checkCommandBuilt();
        checkPropertySet(this.options);
        this.options = new SPE_GOXOPT(options);
        return this;
    }

    /**
     * Get a {@link SPE_WKENC} value.
     *
     * @return Encrypted WK data or {@code null} if not set.
     */
    public byte[] getWkEnc() {
        return wkEnc == null ? null : wkEnc.getData();
    }

    /**
     * Set a {@link SPE_WKENC} value.
     *
     * @param wkEnc Encrypted WK (SPE_WKENC parameter).
     * @return {@code this}.
     * @throws IllegalStateException Property already set or command already built.
     */
    public GOX setWkEnc(byte[] wkEnc) throws IllegalStateException {
        checkCommandBuilt();
        checkPropertySet(this.wkEnc);
        this.wkEnc = new SPE_WKENC(wkEnc);
        return this;
    }

    /**
     * Set a {@link SPE_WKENC} value from a working key and a master key.
     *
     * @param wk Working Key.
     * @param mk Master Key.
     * @return {@code this}.
     * @throws IllegalStateException Property already set or command already built.
     */
    public GOX setWkEnc(byte[] wk, byte[] mk) throws IllegalStateException {
        checkCommandBuilt();
        checkPropertySet(wkEnc);
        // This variant derives the encrypted working key from the working key and master key pair.
        // Its length is still checked against the method's wkEncSize when the command is built.
        this.wkEnc = new SPE_WKENC(wk, mk);
        return this;
    }

    /**
     * Get a {@link SPE_DSPMSG} value.
     *
     * @return The message to be shown to the operator or {@code null} if not set.
     */
    public String getDspMsg() {
        return dspMsg == null ? null : dspMsg.toString();
    }

    /**
     * Set a {@link SPE_DSPMSG} value.
     *
     * @param message The message to be shown to the operator (SPE_DSPMSG parameter).
     * @return {@code this}.
     * @throws IllegalStateException Property already set or command already built.
     */
    public GOX setDspMsg(String message) throws IllegalStateException {
        checkCommandBuilt();
        checkPropertySet(dspMsg);
        this.dspMsg = new SPE_DSPMSG(message);
        return this;
    }

    /**
     * Get a {@link SPE_TRMPAR} value.
     *
     * @return Terminal parameters or {@code null} if undefined.
     */
    public SPE_TRMPAR getTrmPar() {
        return trmPar;
    }
    /**
     * Set a {@link SPE_TRMPAR} value.
     *
     * @param terminalFloorLimit Terminal floor limit.
     * @param targetPercentageBRS Target percentage for biased random selection.
     * @param thresholdBRS Threshold value for biased random selection.
     * @param maxTargetPercentageBRS Maximum target percentage for biased random selection.
     * @return {@code this}.
     * @throws IllegalStateException Property already set or command already built.
     */
    public GOX setTrmPar(long terminalFloorLimit, int targetPercentageBRS, long thresholdBRS,
            int maxTargetPercentageBRS) {
        checkCommandBuilt();
        checkPropertySet(trmPar);
        this.trmPar = new SPE_TRMPAR(terminalFloorLimit, targetPercentageBRS, thresholdBRS,
                maxTargetPercentageBRS);
        return this;
    }

    /**
     * Get a {@link SPE_EMVDATA} value.
     *
     * @return The EMV data or {@code null} if not set.
     */
    public byte[] getEmvData() {
        return emvData == null ? null : emvData.getData();
    }

    /**
     * Set a {@link SPE_EMVDATA} value.
     *
     * @param data The EMV data (SPE_EMVDATA parameter).
     * @return {@code this}.
     * @throws IllegalStateException Property already set or command already built.
     */
    public GOX setEmvData(byte[] data) throws IllegalStateException {
        checkCommandBuilt();
        checkPropertySet(emvData);
        this.emvData = new SPE_EMVDATA(data);
        return this;
    }

    /**
     * Set a {@link SPE_EMVDATA} value from hexadecimal data.
     *
     * @param hexData The EMV data as a hexadecimal string.
     * @return {@code this}.
     * @throws IllegalStateException Property already set or command already built.
     */
    public GOX setEmvData(String hexData) {
        checkCommandBuilt();
        checkPropertySet(emvData);
        this.emvData = new SPE_EMVDATA(hexData);
        return this;
    }

    /**
     * Get a {@link SPE_TAGLIST} value.
     *
     * @return The EMV tag list or {@code null} if not set.
     */
    public byte[] getTagList() {
        return tagList == null ? null : tagList.getData();
    }

    /**
     * Set a {@link SPE_TAGLIST} value.
     *
     * @param tags The EMV tag list (SPE_TAGLIST parameter).
     * @return {@code this}.
     * @throws IllegalStateException Property already set or command already built.
     */
    public GOX setTagList(byte[] tags) throws IllegalStateException {
        checkCommandBuilt();
        checkPropertySet(tagList);
        this.tagList = new SPE_TAGLIST(tags);
        return this;
    }

    /**
     * Set a {@link SPE_TAGLIST} value from hexadecimal data.
     *
     * @param hexTags The EMV tag list as a hexadecimal string.
     * @return {@code this}.
     * @throws IllegalStateException Property already set or command already built.
     */
    public GOX setTagList(String hexTags) {
        checkCommandBuilt();
        checkPropertySet(tagList);
        this.tagList = new SPE_TAGLIST(hexTags);
        return this;
    }

    /**
     * Get a {@link SPE_TIMEOUT} value.
     *
     * @return Timeout or -1 if not set.
     */
    public int getTimeout() {
        return timeout == null ? -1 : timeout.getTimeout();
    }

    /**
     * Set a {@link SPE_TIMEOUT} value.
     *
     * @param timeout Timeout (SPE_TIMEOUT parameter).
     * @return {@code this}.
     * @throws IllegalStateException Property already set or command already built.
     */
    public GOX setTimeout(int timeout) throws IllegalStateException {
        checkCommandBuilt();
        checkPropertySet(this.timeout);
        this.timeout = new SPE_TIMEOUT(timeout);
        return this;
    }

    @Override
    protected AbecsBuffer getCLRDATA() {
        // The buffer is built once and cached, and every later call returns the same object.
        // Because clrdata is non-null from then on, checkCommandBuilt rejects every setter
        // afterwards, so the fields can no longer drift away from what was encoded. If validation
        // throws, clrdata stays null, and the caller can still fix the fields and call again.
        if (clrdata == null) {
            // The parameters are added in a fixed order: the three mandatory constructor values
            // first, then each optional value only when it was set. Unset optional values are
            // omitted entirely rather than encoded as empty.
            final AbecsBuilder builder = new AbecsBuilder(ID)
                    .addParameter(acqRef)
                    .addParameter(pinEncMethod)
                    .addParameter(keyIdx);
            if (type != null) builder.addParameter(type);
            if (amount != null) builder.addParameter(amount);
            if (cashback != null) builder.addParameter(cashback);
            if (currency != null) builder.addParameter(currency);
            if (options != null) builder.addParameter(options);
            // Only one of two checks runs, depending on whether wkEnc was set. When it is missing,
            // any method whose type is MK_WK fails here. When it is present, the method must
            // declare a wkEncSize, and the data length must match it exactly. Either way the error
            // comes out of the first getCLRDATA call, not out of setWkEnc, because the method is
            // fixed in the constructor but the size can only be checked once both are known.
            if (wkEnc == null) {
                // Check if wkEnc must be informed
                if (pinEncMethod.getMethod().type == SPE_MTHDPIN.MethodType.MK_WK) {
                    throw new IllegalStateException(String.format(
                            "Missing wkEnc for method %s", pinEncMethod));
                }
            }
            else {
                // Check correct wkEnc data size for designated method
                if (pinEncMethod.getMethod().wkEncSize == null) {
                    throw new IllegalStateException(String.format(
                            "Method %s does not accept a wkEnc", pinEncMethod));
                }
                else if (pinEncMethod.getMethod().wkEncSize.intValue() != wkEnc.getDataLength()) {
                    throw new IllegalStateException(String.format(
                            "Invalid wkEnc size for method %s: %d (expected: %d)", pinEncMethod,
                            wkEnc.getDataLength(), pinEncMethod.getMethod().wkEncSize));
                }
                builder.addParameter(wkEnc);
            }
            if (dspMsg != null) builder.addParameter(dspMsg);
            if (trmPar != null) builder.addParameter(trmPar);
            if (emvData != null) builder.addParameter(emvData);
            if (tagList != null) builder.addParameter(tagList);
            if (timeout != null) builder.addParameter(timeout);

            clrdata = builder.build();
        }

        return clrdata;
    }

    @Override
    public Response send(Connection connection) throws IOException {
        // The cast is valid because readResponse is overridden below to wrap every non-null reply
        // in GOX.Response.
        return (Response)super.send(connection);
    }

    @Override
    public Response readResponse(Connection connection) throws IOException {
        final br.com.alvonia.gpinpad.Response binary = super.readResponse(connection);
        // A null reply from the connection is passed through as null instead of being wrapped.
        return binary == null ? null : new Response(binary);
    }

    @Override
    public String toString() {
        // This lists every field, including the mandatory ones, in a fixed order. The order here
        // differs from the encoding order used in getCLRDATA; unset fields are shown as
        // "(UNDEFINED)".
        Map<String, Object> m = new LinkedHashMap<>();
        m.put(SPE_ACQREF.class.getSimpleName(), acqRef);
        m.put(SPE_TRNTYPE.class.getSimpleName(), type);
        m.put(SPE_AMOUNT.class.getSimpleName(), amount);
        m.put(SPE_CASHBACK.class.getSimpleName(), cashback);
        m.put(SPE_TRNCURR.class.getSimpleName(), currency);
        m.put(SPE_GOXOPT.class.getSimpleName(), options);
        m.put(SPE_MTHDPIN.class.getSimpleName(), pinEncMethod);
        m.put(SPE_KEYIDX.class.getSimpleName(), keyIdx);
        m.put(SPE_WKENC.class.getSimpleName(), wkEnc);
        m.put(SPE_DSPMSG.class.getSimpleName(), dspMsg);
        m.put(SPE_TRMPAR.class.getSimpleName(), trmPar);
        m.put(SPE_EMVDATA.class.getSimpleName(), emvData);
        m.put(SPE_TAGLIST.class.getSimpleName(), tagList);
        m.put(SPE_TIMEOUT.class.getSimpleName(), timeout);

        final StringBuilder sb = new StringBuilder(super.toString())
                .append(" { ");

        int i = 0;
        for (Map.Entry<String, Object> e : m.entrySet()) {
            if (i > 0) sb.append(", ");
            String value;
            if (e.getValue() == null) value = "(UNDEFINED)";
            else {
                value = e.getValue().toString();
                // The display message is quoted so that leading or trailing spaces, and an empty
                // message, remain visible in the output.
                if (e.getValue() instanceof SPE_DSPMSG) value = String.format("\"%s\"", value);
            }
            sb.append(e.getKey()).append(": ").append(value);
            i++;
        }
        sb.append(" }");

        return sb.toString();
    }
}
