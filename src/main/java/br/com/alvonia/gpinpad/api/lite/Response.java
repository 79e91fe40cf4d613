/*
 * Parses a pinpad response packet: the constructor reads the three-character id and the
 * three-digit status, then keeps the remaining bytes as a payload buffer. Parameters are parsed
 * from that buffer only when first asked for, and cached in the parameters map. The copy
 * constructor hands the payload and any parsed map to subclasses, so Notification and
 * AbecsResponse reuse them. Notification reads a length-prefixed message under mark and reset so
 * the payload stays readable. AbecsResponse parses parameters at once, optionally leniently, for
 * an OK response that is not NTM.
 */
package br.com.alvonia.gpinpad.api.lite;

import br.com.alvonia.gpinpad.ProtocolException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A response packet read from the pinpad: RSP_ID (A3), RSP_STAT (N3) and the blocks of the payload
 * (each one RSP_LEN N3 followed by its data).
 */
public class Response {

    /**
     * RSP_STAT values of the ABECS specification.
     */
    public enum Status {
        /**
         * Each constant carries its numeric RSP_STAT code; the codes have gaps (1, 2, 9 and 19
         * have no constant), so lookup goes through MAP and not through ordinals.
         */
        OK(0),
        NOSEC(3),
        F1(4),
        F2(5),
        F3(6),
        F4(7),
        BACKSP(8),
        INVCALL(10),
        INVPARM(11),
        TIMEOUT(12),
        CANCEL(13),
        ALREADYOPEN(14),
        NOTOPEN(15),
        EXECERR(16),
        INVMODEL(17),
        NOFUNC(18),
        TABEXP(20),
        TABERR(21),
        NOAPPLIC(22),
        PORTERR(30),
        COMMERR(31),
        UNKNOWNSTAT(32),
        RSPERR(33),
        COMMTOUT(34),
        INTERR(40),
        MCDATAERR(41),
        ERRPIN(42),
        NOCARD(43),
        PINBUSY(44),
        SAMERR(50),
        NOSAM(51),
        SAMINV(52),
        DUMBCARD(60),
        ERRCARD(61),
        CARDINV(62),
        CARDBLOCKED(63),
        CARDNAUTH(64),
        CARDEXPIRED(65),
        CARDERRSTRUCT(66),
        CARDINVALIDAT(67),
        CARDPROBLEMS(68),
        CARDINVDATA(69),
        CARDAPPNAV(70),
        CARDAPPNAUT(71),
        NOBALANCE(72),
        LIMITEXC(73),
        CARDNOTEFFECT(74),
        VCINVCURR(75),
        ERRFALLBACK(76),
        CTLSSMULTIPLE(80),
        CTLSSCOMMERR(81),
        CTLSSINVALIDAT(82),
        CTLSSPROBLEMS(83),
        CTLSSAPPNAV(84),
        CTLSSAPPNAUT(85),
        CTLSEXTCVM(86),
        CTLSIFCHG(87);

        /**
         * Filled once by the static block below; getInstance returns null for a code with no
         * constant, such as 1.
         */
        private static final Map<Integer, Status> MAP = new HashMap<>();

        static {
            for (Status status : values()) {
                MAP.put(status.code, status);
            }
        }

        public static Status getInstance(int code) {
            return MAP.get(code);
        }

        private final int code;

        Status(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    private final Command command;
    private final String id;
    private final int statusCode;
    private final AbecsBuffer payloadData;
    /**
     * Package-private and null until getParameterMap or an AbecsResponse constructor parses the
     * payload; the copy constructor shares it by reference.
     */
    Map<Integer, List<Parameter>> parameters;

    /**
     * RSP_ID must be read before RSP_STAT, since both come off the same packet in order; a null
     * packet fails with ProtocolException before any field is set.
     */
    public Response(Command command, AbecsBuffer packet) {
        if (packet == null) {
            throw new ProtocolException("Empty response");
        }
        this.command = command;
        this.id = packet.readA(3);
        this.statusCode = packet.readN(3).intValue();
        this.payloadData = new AbecsBuffer(packet.readBytes(), false);
    }

    /**
     * The payload buffer and the map reference are shared with the raw response; if the map is
     * still null here, a later lazy parse sets only this instance's field.
     */
    protected Response(Response rawResponse) {
        this.command = rawResponse.command;
        this.id = rawResponse.id;
        this.statusCode = rawResponse.statusCode;
        this.payloadData = rawResponse.payloadData;
        this.parameters = rawResponse.parameters;
    }

    public String getId() {
        return id;
    }

    public int getStatusCode() {
        return statusCode;
    }

    /**
     * Null when the code matches no Status constant; toString then prints the raw number instead
     * of an ST_ name.
     */
    public Status getStatus() {
        return Status.getInstance(statusCode);
    }

    public Command getCommand() {
        return command;
    }

    /**
     * The bytes after RSP_ID and RSP_STAT. Readers mark and reset it, so it stays whole.
     */
    public AbecsBuffer getPayloadData() {
        return payloadData;
    }

    /**
     * Parses on the first call and keeps the result, so later lookups by id or by iterator reuse
     * the same map.
     */
    private Map<Integer, List<Parameter>> getParameterMap() {
        if (parameters == null) {
            parameters = Parameter.readParameters(payloadData, true, false);
        }
        return parameters;
    }

    /**
     * Null when no parameter has the id; the unchecked cast means a wrong P fails with
     * ClassCastException only where the caller assigns the result.
     */
    @SuppressWarnings("unchecked")
    public <P extends Parameter> P getFirstParameter(int id) {
        List<Parameter> list = getParameters(id);
        return list.isEmpty() ? null : (P) list.get(0);
    }

    /**
     * Never returns null: an absent id gives an empty list, and a present one gives a read-only
     * view of the stored list.
     */
    public List<Parameter> getParameters(int id) {
        List<Parameter> list = getParameterMap().get(id);
        return list == null ? Collections.<Parameter>emptyList() : Collections.unmodifiableList(list);
    }

    /**
     * Copies every id's list into one new list, so the order across ids follows the map's
     * iteration order, and the iterator cannot remove.
     */
    public Iterator<Parameter> getIterator() {
        List<Parameter> all = new ArrayList<>();
        for (List<Parameter> list : getParameterMap().values()) {
            all.addAll(list);
        }
        return Collections.unmodifiableList(all).iterator();
    }

    @Override
    public String toString() {
        Status status = getStatus();
        return String.format("[%s] RSP_STAT: %s", id, status == null ? String.valueOf(statusCode) : "ST_" + status.name());
    }

    /**
     * NTM: a message the pinpad shows to the operator while a blocking command runs.
     */
    public static class Notification extends Response {
        private final String message;

        /**
         * Reads a three-digit length, then at most that many characters, clipped to what remains;
         * for example, length 010 with 6 bytes left reads 6. Fewer than three bytes gives an empty
         * message. The finally block resets the position because the payload is shared with the
         * raw response.
         */
        public Notification(Response rawResponse) {
            super(rawResponse);
            AbecsBuffer data = getPayloadData();
            Buffer.State state = data.mark();
            try {
                String msg = "";
                if (data.availableRead() >= 3) {
                    int len = data.readN(3).intValue();
                    msg = data.readS(Math.min(len, data.availableRead()), true);
                }
                this.message = msg;
            } finally {
                data.reset(state);
            }
        }

        public String getMessage() {
            return message;
        }

        @Override
        public String toString() {
            // Carriage returns become a literal \r so a multi-line message prints on one line.
            return String.format("[NTM] \"%s\"", message.replace("\r", "\\r"));
        }
    }

    /**
     * A response whose payload is made of ABECS parameters (id, length, data).
     */
    public static class AbecsResponse extends Response {

        public AbecsResponse(Response rawResponse) {
            this(rawResponse, false);
        }

        /**
         * Parses only an OK, non-NTM response not yet parsed; every other case gets an empty
         * LinkedHashMap, so lookups find nothing instead of parsing an error payload.
         */
        public AbecsResponse(Response rawResponse, boolean lenient) {
            super(rawResponse);
            if (!"NTM".equals(getId()) && getStatus() == Status.OK && this.parameters == null) {
                this.parameters = Parameter.readParameters(getPayloadData(), true, lenient);
            } else if (this.parameters == null) {
                this.parameters = new java.util.LinkedHashMap<>();
            }
        }
    }
}
