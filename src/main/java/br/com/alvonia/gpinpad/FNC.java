/*
 * Builds the FNC command, which sends a communication status, ARC, issuer data and a tag list. It
 * parses the decision, EMV data and ISR that the reply returns. The constructor registers one
 * validating lambda per field with the inner Command.Builder. The builder's buildCLRDATA lays out
 * the stored fields with their length prefixes when getCLRDATA asks for the buffer. CommStatus and
 * Decision map the numeric codes used in the messages to enum constants.
 */
package br.com.alvonia.gpinpad;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

@SuppressWarnings("DeprecatedIsStillUsed")
public final class FNC extends Command {

    static final String ID = "FNC";

    private CommStatus commStatus;
    private String arc;
    private String issDat;
    private String tags;

    public enum CommStatus {
        SUCCESS(0), FAILURE(1), SUCCESS_NON_ZERO_ARC(9);

        /**
         * Filled once from values(); getInstance returns null for any code not listed, such as 2.
         */
        private static final Map<Integer, CommStatus> MAP = new HashMap<>();

        static {
            for (CommStatus status : CommStatus.values()) {
                MAP.put(status.code, status);
            }
        }

        public static CommStatus getInstance(int code) {
            return MAP.get(code);
        }

        private final int code;

        CommStatus(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        @Override
        public String toString() {
            return this.name();
        }
    }

    public enum Decision {
        APPROVED(0), REJECTED_CARD(1), REJECTED_ACQUIRER(2);

        /**
         * Same lookup as CommStatus; a code outside 0 to 2, including the -1 of an unparsed reply,
         * yields null.
         */
        private static final Map<Integer, Decision> MAP = new HashMap<>();

        static {
            for (Decision decision : Decision.values()) {
                MAP.put(decision.code, decision);
            }
        }

        public static Decision getInstance(int code) {
            return MAP.get(code);
        }

        private final int code;

        Decision(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        @Override
        public String toString() {
            return this.name();
        }
    }

    public static final class Response extends br.com.alvonia.gpinpad.Response {
        /** @see Decision */
        private final int decision;
        private final String emvDat;
        private final String isr;

        private Response(br.com.alvonia.gpinpad.Response rawResponse) {
            super(rawResponse);
            // Only an OK FNC reply is parsed; otherwise decision is -1 and both strings are null.
            if(getId().equals(FNC.ID) && getStatus() == Response.Status.OK) {
                AbecsBuffer buffer = getPayloadData();
                Buffer.State state = buffer.mark();
                try {
                    buffer.readN(3); // RSPFIELDNR
                    this.decision = buffer.readN(1).intValue(); // RSPFNCRES
                    // Length fields count bytes, so they are doubled to get hex characters: an
                    // RSPFNLEN1 of 005 reads 10 characters of EMV data.
                    int emvDtLen = buffer.readN(3).intValue() * 2; // RSPFNLEN1
                    this.emvDat = buffer.readH(emvDtLen, false); // RSPFEMVTS
                    // This length has only two digits, so at most 99 bytes (198 characters) of ISR
                    // can be read.
                    int isrLen = buffer.readN(2).intValue() * 2; // RSPFNLEN2
                    this.isr = buffer.readH(isrLen, false); // RSPFISR
                } finally {
                    // Restores the payload position whether or not parsing succeeds.
                    buffer.reset(state);
                }
            } else {
                this.decision = -1;
                this.emvDat = null;
                this.isr = null;
            }
        }

        /**
         * The decision code
         * @return result code
         */
        public int getDecisionCode() {
            return decision;
        }

        public Decision getDecision() {
            return Decision.getInstance(decision);
        }

        public String getEmvDat() {
            return emvDat;
        }

        public String getISR() {
            return isr;
        }

        @Override
        public FNC getCommand() {
            return (FNC) super.getCommand();
        }

        @Override
        public String toString() {
            if(getId().equals(FNC.ID) && getStatus() == Response.Status.OK) {
                Decision mDecision = getDecision();
                // An unknown decision code prints without a name, and null or empty strings print
                // as two quote marks.
                return String.format(
                        "%s { FNC_DECISION: %d%s, FNC_EMVDAT: %s, FNC_ISR: %s }",
                        super.toString(),
                        this.decision,
                        (mDecision == null) ? "" : String.format(" (%s)", mDecision.name()),
                        (emvDat == null || emvDat.isEmpty()) ? "\"\"" : emvDat,
                        (isr == null || isr.isEmpty()) ? "\"\"" : isr
                );
            }
            return super.toString();
        }
    }

    /**
     * Encodes the stored fields at build time; a null issuer data or tag string is written as a
     * zero-length field.
     */
    final Command.Builder builder = new Command.Builder() {
        @Override
        protected AbecsBuffer buildCLRDATA() {
            final String mIssDat = (FNC.this.issDat == null) ? "" : FNC.this.issDat;
            final String mTags = (FNC.this.tags == null) ? "" : FNC.this.tags;
            // cmdLen1 counts the status digit, a zero digit, the 2-character ARC, a 3-digit issuer
            // data length, the data and a 3-digit zero field, which gives 10 plus the data. With
            // issDat "9F2701" it is 16 and the length field reads 003; with no tags cmdLen2 is 3,
            // for a 28-character buffer.
            final int cmdLen1 = 10 + mIssDat.length();
            final int cmdLen2 = 3 + mTags.length();
            // The 9 covers the ID and the two 3-digit length fields that precede each block.
            return new AbecsBuffer(9 + cmdLen1 + cmdLen2)
                    .writeA(3, FNC.ID)
                    .writeN(3, cmdLen1)
                    .writeN(1, FNC.this.commStatus.code)
                    .writeN(1, 0)
                    .writeA(2, FNC.this.arc)
                    .writeN(3, mIssDat.length()/2).writeH(mIssDat.length(), mIssDat)
                    .writeN(3, 0)
                    .writeN(3, cmdLen2).writeN(3, mTags.length()/2).writeH(mTags.length(), mTags);
        }
    };

    @Deprecated
    public FNC(CommStatus commStatus, String arc, String issDat, String tags) {
        super(ID, false);

        // Each lambda validates one constructor argument and stores it under the named property;
        // the FAILURE checks read the commStatus argument, not the field.
        builder.setProperty(true, () -> {
            if(commStatus == null) {
                throw new IllegalArgumentException("value is null");
            }
            this.commStatus = commStatus;
        }, "FNC_COMMST");

        builder.setProperty(true, () -> {
            // With FAILURE status, the ARC, issuer data and tags must each be null or empty.
            if((arc != null && !arc.isEmpty()) && commStatus == CommStatus.FAILURE) {
                throw new IllegalArgumentException("data shall null/empty (FNC_COMMST == 1)");
            }
            Command.Builder.validateA(2, arc);
            this.arc = arc;
        }, "FNC_ARC");

        builder.setProperty(true, () -> {
            if((issDat != null && !issDat.isEmpty()) && commStatus == CommStatus.FAILURE) {
                throw new IllegalArgumentException("data shall null/empty (FNC_COMMST == 1)");
            }
            Command.Builder.validateH(512, issDat);
            this.issDat = issDat;
            if(this.issDat != null) {
                // Locale.ROOT keeps the uppercasing of hex letters independent of the default
                // locale.
                this.issDat = this.issDat.toUpperCase(Locale.ROOT);
            }
        }, "FNC_ISSDAT");

        builder.setProperty(true, () -> {
            if((tags != null && !tags.isEmpty()) && commStatus == CommStatus.FAILURE) {
                throw new IllegalArgumentException("data shall null/empty (FNC_COMMST == 1)");
            }
            Command.Builder.validateH(256, tags);
            this.tags = tags;
            if(this.tags != null) {
                this.tags = this.tags.toUpperCase(Locale.ROOT);
            }
        }, "FNC_TAGS");
    }

    public CommStatus getCommStatus() {
        return this.commStatus;
    }

    public String getARC() {
        return this.arc;
    }

    public String getIssDat() {
        return issDat;
    }

    public String getTags() {
        return tags;
    }

    @Override
    protected AbecsBuffer getCLRDATA() {
        return this.builder.getCLRDATA();
    }

    @Override
    protected Response readResponse(Connection connection) throws IOException {
        return new Response(super.readResponse(connection));
    }

    @Override
    public Response send(Connection connection) throws IOException {
        return (Response) super.send(connection);
    }

    @Override
    public String toString() {
        // Tells a null field, printed as (null), apart from an empty one, printed as two quote
        // marks.
        return String.format(
                "%s { FNC_COMMST: %s, FNC_ARC: %s, FNC_ISSDAT: %s, FNC_TAGS: %s }",
                super.toString(),
                this.commStatus == null ? "(null)"
                        : String.format("%d (%s)", this.commStatus.code, this.commStatus.name()),
                this.arc == null ? "(null)" : (this.arc.isEmpty() ? "\"\"" : this.arc),
                this.issDat == null ? "(null)" : (this.issDat.isEmpty() ? "\"\"" : this.issDat),
                this.tags == null ? "(null)" : (this.tags.isEmpty() ? "\"\"" : this.tags)
        );
    }

}
