/*
 * Builds the GOC request for a PIN pad and parses its reply. Each setter passes
 * builder.setProperty a check that its field is still null, a validating assignment and the
 * field's protocol name. The builder's buildCLRDATA then checks the required fields, fills
 * defaults and writes everything into a fixed-layout buffer, which getCLRDATA hands to the Command
 * base. readResponse wraps the raw reply in Response, which decodes a successful GOC payload by
 * fixed field widths or keeps the message of an NTM notification. GOC_EXCLIST, GOC_CONNECT,
 * GOC_METHOD and GOC_KEYIDX must be set before building, or building throws IllegalStateException.
 */
package br.com.alvonia.gpinpad;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Implements the GOC command.
 */
public final class GOC extends Command {

    /**
     * Possible method for PIN encryption for the {@link #getMethod() GOC_METHOD}
     * field.
     */
    public enum Method {
        @Deprecated
        MK_WK_DES_PIN(0, 8, Type.MK_WK), //
        /**
         * keySize is the working key length in bytes: buildCLRDATA requires GOC_WKENC to hold 2 *
         * keySize hex characters, 16 for DES and 32 for triple DES. The DUKPT entries carry -1
         * because they refuse a GOC_WKENC value.
         */
        MK_WK_TDES_PIN(1, 16, Type.MK_WK), //
        @Deprecated
        DUKPT_DES_PIN(2, -1, Type.DUKPT), //
        DUKPT_TDES_PIN(3, -1, Type.DUKPT);

        /**
         * Maps each protocol code to its constant; the static block fills it once all constants
         * exist. getInstance therefore returns null for any code outside 0..3, for example 7.
         */
        static final Map<Integer, Method> MAP = new HashMap<>();
        static {
            for (final Method m : values()) {
                MAP.put(m.code, m);
            }
        }

        public static Method getInstance(final int code) {
            return MAP.get(code);
        }

        /**
         * Decides how buildCLRDATA treats GOC_WKENC: MK_WK methods require it with the exact
         * length, while DUKPT methods accept only null or an empty string.
         */
        enum Type {
            MK_WK, //
            DUKPT
        }

        final int code, keySize;
        final Type type;

        Method(final int value, final int keySize, final Type type) {
            this.code = value;
            this.keySize = keySize;
            this.type = type;
        }

        public int getCode() {
            return code;
        }
        
        /**
         * Picks a single-DES or triple-DES block cipher built over the given key bytes, following
         * the method's key size.
         */
        Utils.BlockCipher getCipher(final byte[] key) {
            // DUKPT methods have no cipher here
            switch (this) {
            case MK_WK_DES_PIN:
                return new Utils.DES.Key(key);
            case MK_WK_TDES_PIN:
                return new Utils.DESede.Key(key);
            case DUKPT_DES_PIN:
            case DUKPT_TDES_PIN:
                return null;
            default:
                throw new UnsupportedOperationException("Unsupported method: " + name());
            }
        }

        @Override
        public String toString() {
            return name();
        }
    }

    /**
     * Possible decision for the card operation.
     */
    public enum Decision {
        APPROVED_OFFLINE(0), //
        REJECTED(1), //
        ONLINE_APPROVAL_REQUIRED(2);

        /**
         * Same code-to-constant lookup as in Method, so getInstance yields null for an unknown
         * decision code, including the -1 kept by failed responses.
         */
        static final Map<Integer, Decision> MAP = new HashMap<>();
        static {
            for (final Decision dcs : values()) {
                MAP.put(dcs.code, dcs);
            }
        }

        public static Decision getInstance(final int code) {
            return MAP.get(code);
        }

        final int code;

        Decision(final int value) {
            this.code = value;
        }

        public int getCode() {
            return code;
        }
    }

    /**
     * Response to the GOC command.
     */
    public static final class Response extends br.com.alvonia.gpinpad.Response {
        /**
         * Set only when the reply is an NTM notification; null for a successful GOC reply and for
         * every other reply.
         */
        private final String notification;

        /**
         * On anything but a successful GOC reply, the int fields hold -1 and the Boolean and
         * String fields hold null, which the getters return unchanged.
         */
        private final int decisionCode;
        private final Boolean signRequired, pinOffline;
        private final int errPinOffline;
        private final Boolean pinBlocked, pinOnline;
        private final String pinBlk, ksn, emvDat;

        /**
         * A successful GOC payload is read strictly in order. First comes a 3-digit length, then
         * six 1-digit values, a 16-hex-digit PIN block and a 20-hex-digit KSN. Last come a 3-digit
         * EMV byte count and that many bytes as hex; a count of 5 reads 10 hex characters.
         */
        Response(final br.com.alvonia.gpinpad.Response rawResponse) {
            super(rawResponse);

            if (getId().equals(ID) && getStatus() == Status.OK) {
                notification = null;

                final AbecsBuffer buffer = getPayloadData();
                // Marking here and resetting in the finally block restores the payload's read
                // position even if a read throws. Later readers of getPayloadData therefore start
                // from the same place.
                final Buffer.State state = buffer.mark();
                try {
                    // The message length is skipped because every field after it is read by a
                    // fixed width.
                    buffer.readN(3); // msgdatlen
                    decisionCode = buffer.readN(1).intValue();
                    // Any nonzero digit counts as true, not only 1.
                    signRequired = buffer.readN(1).intValue() != 0;
                    pinOffline = buffer.readN(1).intValue() != 0;
                    errPinOffline = buffer.readN(1).intValue();
                    pinBlocked = buffer.readN(1).intValue() != 0;
                    pinOnline = buffer.readN(1).intValue() != 0;
                    pinBlk = buffer.readH(16, false);
                    ksn = buffer.readH(20, false);
                    final int emvDtLen = buffer.readN(3).intValue();
                    emvDat = buffer.readH(2 * emvDtLen, false);
                } finally {
                    buffer.reset(state);
                }
            } else {
                decisionCode = -1;
                signRequired = pinOffline = pinBlocked = pinOnline = null;
                errPinOffline = -1;
                pinBlk = ksn = emvDat = null;

                // Relies on a raw reply with id NTM being a Notification instance, since the cast
                // would throw otherwise.
                if (getId().equals("NTM")) {
                    notification = ((Notification) rawResponse).getMessage();
                } else {
                    notification = null;
                }
            }
        }

        /**
         * Gets the internal message associated with an {@link br.com.alvonia.gpinpad.Response.Notification NTM}
         * response.
         * 
         * @return Message provided with the NTM command; {@code null} when the response
         *         is not a NTM.
         */
        public String getNotification() {
            return notification;
        }

        /**
         * Returns the raw digit even when Decision has no constant for it, and -1 when the reply
         * was not a successful GOC.
         */
        public int getDecisionCode() {
            return decisionCode;
        }
        
        public Decision getDecision() {
            return Decision.getInstance(decisionCode);
        }

        /**
         * Gets whether or not the signature is required for the operation.
         * 
         * @return Returns a {@code Boolean} indicator informing whether the
         *         signature is required.
         * 
         *         <dl>
         *         <dt>{@code null}:</dt>
         *         <dd>The response is not a successful GOC response.</dd>
         *         <dt>{@code true}:</dt>
         *         <dd>The signature is required.</dd>
         *         <dt>{@code false}:</dt>
         *         <dd>The signature is not required.</dd>
         *         </dl>
         */
        public Boolean isSignRequired() {
            return signRequired;
        }
        
        public Boolean isPinOffline() {
            return pinOffline;
        }
        
        public int getErrPinOffline() {
            return errPinOffline;
        }
        
        public Boolean isPinBlocked() {
            return pinBlocked;
        }

        public Boolean isPinOnline() {
            return pinOnline;
        }
        
        public String getPinBlk() {
            return pinBlk;
        }
        
        public String getKSN() {
            return ksn;
        }
        
        public String getEmvDat() {
            return emvDat;
        }

        @Override
        public GOC getCommand() {
            return (GOC) super.getCommand();
        }

        @Override
        public String toString() {
            // The Boolean fields are unboxed only in the success branch, where the constructor has
            // always assigned them, so the other branches never touch them.
            if (getId().equals("NTM")) {
                return new Notification(this).toString();
            } else if (getId().equals(ID) && getStatus() == Status.OK) {
                final Map<String, String> params = new LinkedHashMap<>();
                // Prints the code followed by the constant name when one exists, e.g. "2
                // (ONLINE_APPROVAL_REQUIRED)", or just "5" for an unknown code.
                params.put("GOC_DECISION", //
                        String.format("%d%s", //
                                decisionCode, //
                                getDecision() == null ? "" : String.format(" (%s)", getDecision().name())));
                params.put("GOC_SIGNAT", signRequired ? "1" : "0");
                params.put("GOC_PINOFF", pinOffline ? "1" : "0");
                params.put("GOC_ERRPINOFF", Integer.toString(errPinOffline));
                params.put("GOC_PBLOCKED", pinBlocked ? "1" : "0");
                params.put("GOC_PINONL", pinOnline ? "1" : "0");
                params.put("GOC_PINBLK", pinBlk);
                params.put("GOC_KSN", ksn);
                params.put("GOC_EMVDAT", emvDat);
                
                final StringBuilder sb = new StringBuilder(super.toString()).append(" { ");
                // The counter puts a comma separator before every entry except the first.
                int i = 0;
                for (Map.Entry<String, String> e : params.entrySet()) {
                    if (i++ > 0) {
                        sb.append(", ");
                    }
                    sb.append(e.getKey()).append(": ").append(e.getValue());
                }
                sb.append(" }");

                return sb.toString();
            } else {
                return super.toString();
            }
        }
    }

    private static final String ID = "GOC";
    /**
     * Defaults that buildCLRDATA writes into riskMan, amount and cashback when these were never
     * set.
     */
    private static final boolean DEFAULT_GOC_RISKMAN = true;
    private static final long DEFAULT_GOC_AMOUNT = 0, DEFAULT_GOC_CASHBACK = 0;

    /**
     * A null field means never set; getters turn it into -1 and toString shows it as (UNDEFINED).
     */
    Long amount, cashback;
    Boolean excList, connect;
    Method method;
    Integer keyIdx;
    String wkEnc;
    Boolean riskMan;
    Long floorLimit;
    Integer tpbrs;
    Long tvbrs;
    Integer mtpbrs;
    String acqpr;
    String tags1, tags2;

    @Deprecated
    public GOC() {
        super(ID, true);
    }

    /**
     * buildCLRDATA stores the defaults back into the command's fields. After a build, getAmount
     * reports 0 instead of -1, and the null checks passed to setProperty for those fields no
     * longer hold.
     */
    final Builder builder = new Builder() {
        @Override
        protected AbecsBuffer buildCLRDATA() {
            if (riskMan == null) {
                riskMan = DEFAULT_GOC_RISKMAN;
            }
            if (amount == null) {
                amount = DEFAULT_GOC_AMOUNT;
            }
            if (cashback == null) {
                cashback = DEFAULT_GOC_CASHBACK;
            }
            if (excList == null) {
                throw new IllegalStateException("Missing GOC_EXCLIST");
            }
            if (connect == null) {
                throw new IllegalStateException("Missing GOC_CONNECT");
            }
            if (method == null) {
                throw new IllegalStateException("Missing GOC_METHOD");
            }
            if (keyIdx == null) {
                throw new IllegalStateException("Missing GOC_KEYIDX");
            }
            // With MK_WK_TDES_PIN, a 16-character key fails here (expected 32). With a DUKPT
            // method, any non-empty key fails.
            if (method.type == Method.Type.MK_WK) {
                if (wkEnc == null) {
                    throw new IllegalStateException("Missing GOC_WKENC");
                } else if (wkEnc.length() != 2 * method.keySize) {
                    throw new IllegalStateException(String.format(
                            "Invalid GOC_WKENC length for method %s: %d (expected: %d)", //
                            method, wkEnc.length(), 2 * method.keySize));
                }
            } else if (wkEnc != null && wkEnc.length() != 0) {
                throw new IllegalStateException(String.format(
                        "Method %s does not accept GOC_WKENC", //
                        method));
            }

            // The serialized data starts with the command ID written as a 3-character alphanumeric
            // field.
            final AbecsBuffer clrdata = new AbecsBuffer().writeA(3, ID);

            // The 86 is the fixed part from GOC_AMOUNT through the ACQPR length digits. That is
            // 12+12+1+1+1+1+2 for the leading numbers, 32 for the key slot, 1+8+2+8+2 for risk
            // management and 3 for the ACQPR length; an acqpr of "ABC" makes the total 89.
            clrdata.writeN(3, 86 + (acqpr == null ? 0 : acqpr.length())) //
                    .writeN(12, amount) //
                    .writeN(12, cashback) //
                    .writeN(1, excList ? 1 : 0) //
                    .writeN(1, connect ? 1 : 0) //
                    .writeN(1, 0) // (reserved)
                    .writeN(1, method.code) //
                    .writeN(2, keyIdx);
            // A 16-character DES key is followed by a 16-wide empty hex field. This keeps the key
            // slot at the 32 positions that the count of 86 assumes.
            if (wkEnc == null || wkEnc.length() == 32) {
                clrdata.writeH(32, wkEnc);
            } else {
                clrdata.writeH(16, wkEnc);
                clrdata.writeH(16, "");
            }
            clrdata.writeN(1, riskMan ? 1 : 0);
            // When risk management is disabled, zeros fill the same four widths, so the record
            // length and the later offsets stay unchanged.
            if (riskMan) {
                clrdata.writeN(8, floorLimit);
                clrdata.writeN(2, tpbrs);
                clrdata.writeN(8, tvbrs);
                clrdata.writeN(2, mtpbrs);
            } else {
                clrdata.writeN(8, 0);
                clrdata.writeN(2, 0);
                clrdata.writeN(8, 0);
                clrdata.writeN(2, 0);
            }

            // An unset acquirer field goes out as length 000 with no text.
            final String mAcqpr = acqpr == null ? "" : acqpr;
            clrdata.writeN(3, mAcqpr.length()).writeA(mAcqpr.length(), mAcqpr);

            // Each tag block carries its own 3-digit length (3 for the byte count plus the hex
            // length), then the byte count, then the hex. For example, tags1 "9F02" writes 007,
            // 002 and then 9F02.
            final String mTags1 = tags1 == null ? "" : tags1;
            clrdata.writeN(3, 3 + mTags1.length()) //
                    .writeN(3, mTags1.length() / 2) //
                    .writeH(mTags1.length(), mTags1);

            final String mTags2 = tags2 == null ? "" : tags2;
            clrdata.writeN(3, 3 + mTags2.length()) //
                    .writeN(3, mTags2.length() / 2) //
                    .writeH(mTags2.length(), mTags2);

            return clrdata;
        }
    };

    public long getAmount() {
        return amount == null ? -1 : amount.longValue();
    }

    /**
     * Validation runs before the assignment inside the lambda, so a value wider than 12 digits
     * leaves amount unset.
     */
    public GOC setAmount(final long amount) throws IllegalStateException {
        builder.setProperty(this.amount == null, () -> {
            Builder.validateN(12, amount);
            this.amount = amount;
        }, "GOC_AMOUNT");
        return this;
    }

    public long getCashback() {
        return cashback == null ? -1 : cashback.longValue();
    }

    public GOC setCashback(final long cashback) throws IllegalStateException {
        builder.setProperty(this.cashback == null, () -> {
            Builder.validateN(12, cashback);
            this.cashback = cashback;
        }, "GOC_CASHBACK");
        return this;
    }

    public Boolean isPanBlacklisted() {
        return excList;
    }

    /**
     * The setter name differs from the getter and the protocol field: it sets GOC_EXCLIST.
     */
    public GOC setPanBlackListed(final boolean isBlacklisted) throws IllegalStateException {
        builder.setProperty(excList == null, () -> {
            excList = isBlacklisted;
        }, "GOC_EXCLIST");
        return this;
    }
    
    public Boolean isConnectionRequired() {
        return connect;
    }
    
    public GOC setConnectionRequired(final boolean required) throws IllegalStateException {
        builder.setProperty(connect == null, () -> {
            connect = required;
        }, "GOC_CONNECT");
        return this;
    }

    public Method getMethod() {
        return method;
    }

    /**
     * The null check sits inside the lambda, so the null value is rejected by the same property
     * step that validates and assigns.
     */
    public GOC setMethod(final Method method) throws IllegalStateException {
        builder.setProperty(this.method == null, () -> {
            if (method == null) {
                throw new IllegalArgumentException("value cannot be null");
            }
            this.method = method;
        }, "GOC_METHOD");
        return this;
    }

    public int getKeyIdx() {
        return keyIdx == null ? -1 : keyIdx.intValue();
    }

    public GOC setKeyIdx(final int keyIdx) throws IllegalStateException {
        builder.setProperty(this.keyIdx == null, () -> {
            Builder.validateN(2, keyIdx);
            this.keyIdx = keyIdx;
        }, "GOC_KEYIDX");
        return this;
    }

    public String getWkEnc() {
        return wkEnc;
    }

    /**
     * The key is stored uppercased with Locale.ROOT so the result does not depend on the default
     * locale. Its length is only checked against the chosen method later, in buildCLRDATA.
     */
    public GOC setWkEnc(final String wkEnc) throws IllegalStateException {
        builder.setProperty(this.wkEnc == null, () -> {
            if (wkEnc == null) {
                throw new IllegalArgumentException("value cannot be null");
            }
            Builder.validateH(32, wkEnc);
            this.wkEnc = wkEnc.toUpperCase(Locale.ROOT);
        }, "GOC_WKENC");
        return this;
    }

    /**
     * Reports true while unset, matching DEFAULT_GOC_RISKMAN, which buildCLRDATA applies.
     */
    public boolean isRiskManEnabled() {
        return riskMan == null || riskMan.booleanValue();
    }

    /**
     * Both this method and setRiskMan pass the riskMan null check under the GOC_RISKMAN name, so
     * they compete for the same field.
     */
    public GOC disableRiskMan() throws IllegalStateException {
        builder.setProperty(riskMan == null, () -> {
            riskMan = false;
        }, "GOC_RISKMAN");
        return this;
    }

    public long getFloorLimit() {
        return floorLimit == null ? -1 : floorLimit.longValue();
    }

    public int getTPBRS() {
        return tpbrs == null ? -1 : tpbrs.intValue();
    }

    public long getTVBRS() {
        return tvbrs == null ? -1 : tvbrs.longValue();
    }

    public int getMTPBRS() {
        return mtpbrs == null ? -1 : mtpbrs.intValue();
    }

    /**
     * The four values are checked in order, and currentVar records which one is being checked. On
     * failure the validator's message is rewrapped with its first letter lowercased, as "invalid
     * GOC_TPBRS (...)".
     */
    public GOC setRiskMan(final long floorLimit, final int tpbrs, final long tvbrs, final int mtpbrs)
            throws IllegalStateException {
        builder.setProperty(riskMan == null, () -> {
            String currentVar = "";
            try {
                currentVar = "GOC_FLRLIMIT";
                Builder.validateN(8, floorLimit);
                
                currentVar = "GOC_TPBRS";
                Builder.validateN(2, tpbrs);
                
                currentVar = "GOC_TVBRS";
                Builder.validateN(8, tvbrs);
                
                currentVar = "GOC_MTPBRS";
                Builder.validateN(2, mtpbrs);
            } catch (IllegalArgumentException e) {
                String errMsg = e.getMessage();
                errMsg = Character.toLowerCase(errMsg.charAt(0)) + errMsg.substring(1);
                
                throw new IllegalArgumentException(String.format("invalid %s (%s)", currentVar, errMsg));
            }

            // Fields are assigned only after all four values pass, so a failure in any of them
            // leaves all five unset.
            this.riskMan = true;
            this.floorLimit = floorLimit;
            this.tpbrs = tpbrs;
            this.tvbrs = tvbrs;
            this.mtpbrs = mtpbrs;
        }, "GOC_RISKMAN");
        return this;
    }

    public String getAcqpr() {
        return acqpr;
    }

    public GOC setAcqpr(String acqpr) throws IllegalStateException {
        builder.setProperty(this.acqpr == null, () -> {
            // Alphanumeric text validated against a width of 32; its actual length feeds both the
            // record length and the ACQPR length digits.
            Builder.validateA(32, acqpr);
            this.acqpr = acqpr;
        }, "GOC_ACQPR");
        return this;
    }

    public String getTags1() {
        return tags1;
    }

    public GOC setTags1(final String tags1) throws IllegalStateException {
        builder.setProperty(this.tags1 == null, () -> {
            // Validated as hex against 256; buildCLRDATA writes half its length as the byte count.
            Builder.validateH(256, tags1);
            this.tags1 = tags1;
        }, "GOC_TAGS1");
        return this;
    }

    public String getTags2() {
        return tags2;
    }

    public GOC setTags2(final String tags2) throws IllegalStateException {
        builder.setProperty(this.tags2 == null, () -> {
            Builder.validateH(256, tags2);
            this.tags2 = tags2;
        }, "GOC_TAGS2");
        return this;
    }

    /**
     * Delegates to the builder, whose buildCLRDATA above supplies the serialized fields.
     */
    @Override
    protected AbecsBuffer getCLRDATA() {
        return builder.getCLRDATA();
    }

    /**
     * Narrows the return type to GOC.Response.
     */
    @Override
    public Response send(final Connection connection) throws IOException {
        return (Response) super.send(connection);
    }
    
    @Override
    public Response readResponse(Connection connection) throws IOException {
        // A null raw reply is passed through as null; any other reply is wrapped so the GOC fields
        // are decoded.
        final br.com.alvonia.gpinpad.Response rawResponse = super.readResponse(connection);
        return rawResponse == null ? null : new Response(rawResponse);
    }

    /**
     * Lists the request fields in their wire order. GOC_RISKMAN prints 1 unless it was explicitly
     * disabled, and the four limit values appear only while risk management is enabled or unset.
     */
    @Override
    public String toString() {
        final Map<String, String> properties = new LinkedHashMap<>();

        properties.put("GOC_AMOUNT", amount == null ? null : Long.toString(amount));
        properties.put("GOC_CASHBACK", cashback == null ? null : Long.toString(cashback));
        properties.put("GOC_EXCLIST", excList == null ? null : excList ? "1" : "0");
        properties.put("GOC_CONNECT", connect == null ? null : connect ? "1" : "0");
        properties.put("GOC_METHOD", method == null
                ? null
                : String.format("%d (%s)", method.code, method.name()));
        properties.put("GOC_KEYIDX", keyIdx == null ? null : Integer.toString(keyIdx));
        properties.put("GOC_WKENC", wkEnc == null ? null : wkEnc);

        properties.put("GOC_RISKMAN", riskMan != null && !riskMan.booleanValue() ? "0" : "1");
        if (riskMan == null || riskMan.booleanValue()) {
            properties.put("GOC_FLRLIMIT", floorLimit == null ? null : Long.toString(floorLimit));
            properties.put("GOC_TPBRS", tpbrs == null ? null : Integer.toString(tpbrs));
            properties.put("GOC_TVBRS", tvbrs == null ? null : Long.toString(tvbrs));
            properties.put("GOC_MTPBRS", mtpbrs == null ? null : Integer.toString(mtpbrs));
        }

        properties.put("GOC_ACQPR", acqpr);
        properties.put("GOC_TAGS1", tags1);
        properties.put("GOC_TAGS2", tags2);

        final StringBuilder sb = new StringBuilder(super.toString()).append(" { ");
        int i = 0;
        for (Map.Entry<String, String> e : properties.entrySet()) {
            if (i++ > 0) {
                sb.append(", ");
            }
            sb.append(e.getKey()).append(": ").append(e.getValue() == null ? "(UNDEFINED)" : e.getValue());
        }
        sb.append(" }");

        return sb.toString();
    }

}
