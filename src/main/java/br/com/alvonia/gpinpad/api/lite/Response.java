package br.com.alvonia.gpinpad.api.lite;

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
        OK(0),
        NOSEC(3),
        F1(4),
        F2(5),
        F3(6),
        F4(7),
        BACKSP(8),
        ERRPKT(10),
        INVCALL(11),
        INVPARM(12),
        TIMEOUT(13),
        CANCEL(14),
        NOTOPEN(15),
        MANDAT(16),
        TABVERDIF(17),
        TABERR(18),
        NOAPPLIC(19),
        EXECERR(20),
        NOFUNC(21),
        INTERR(30),
        MCDATAERR(31),
        ERRPIN(32),
        NOCARD(33),
        PINBUSY(34),
        RSPOVRFL(35),
        ERRMAX(36),
        DUMBCARD(40),
        ERRCARD(41),
        CARDINV(42),
        CARDBLOCKED(43),
        CARDNAUTH(44),
        CARDEXPIRED(45),
        CARDERRSTRUCT(46),
        CARDINVALIDAT(47),
        CARDPROBLEMS(48),
        CARDINVDATA(49),
        CARDAPPNAV(50),
        CARDAPPNAUT(51),
        ERRFALLBACK(52),
        CTLSMULTIPLE(53),
        CTLSCOMMERR(54),
        CTLSINVALIDAT(55),
        CTLSPROBLEMS(56),
        CTLSAPPNAV(57),
        CTLSAPPNAUT(58),
        CTLSEXTCVM(59),
        CTLSIFCHG(60);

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
    Map<Integer, List<Parameter>> parameters;

    public Response(Command command, AbecsBuffer packet) {
        if (packet == null) {
            throw new ProtocolException("Empty response");
        }
        this.command = command;
        this.id = packet.readA(3);
        this.statusCode = packet.readN(3).intValue();
        this.payloadData = new AbecsBuffer(packet.readBytes(), false);
    }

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

    private Map<Integer, List<Parameter>> getParameterMap() {
        if (parameters == null) {
            parameters = Parameter.readParameters(payloadData, true, false);
        }
        return parameters;
    }

    @SuppressWarnings("unchecked")
    public <P extends Parameter> P getFirstParameter(int id) {
        List<Parameter> list = getParameters(id);
        return list.isEmpty() ? null : (P) list.get(0);
    }

    public List<Parameter> getParameters(int id) {
        List<Parameter> list = getParameterMap().get(id);
        return list == null ? Collections.<Parameter>emptyList() : Collections.unmodifiableList(list);
    }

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
