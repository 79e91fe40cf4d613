/*
 * Builds and sends the ENB command, which carries an encrypted working key, a master key index and
 * eight bytes of input, and reads the eight-byte result from the reply. The constructor writes the
 * fixed part of CLRDATA up to the input and marks that position. On each send, send rewinds to the
 * mark and takes the connection's DWK.WkPAN. getCLRDATA then appends the input, decrypted with
 * that key when one is present. The static getWkEnc helper produces the encrypted working key for
 * the four-argument constructor, and the synchronized blocks guard clrdata and wkPAN on this
 * instance.
 */
package br.com.alvonia.gpinpad;

import java.io.IOException;

@SuppressWarnings("DeprecatedIsStillUsed")
public final class ENB extends Command {

    private static final String ID = "ENB";

    /**
     * Pairs each numeric ENB method code written into the command with the DWK algorithm for the
     * matching key length.
     */
    public enum Method {
        @Deprecated
        MK_WK_DES_DAT(0x0, DWK.Method.MK_WK_DES_DAT),
        MK_WK_TDES_DAT(0x1, DWK.Method.MK_WK_TDES_DAT);

        final int enbMethod;
        final DWK.Method dwkMethod;

        /**
         * Returns null only for a null argument; any DWK method without an ENB counterpart raises
         * UnsupportedOperationException instead.
         */
        static Method fromDwkMethod(DWK.Method dwkMethod) {
            if(dwkMethod == null) return null;
            switch(dwkMethod) {
                case MK_WK_DES_DAT: return MK_WK_DES_DAT;
                case MK_WK_TDES_DAT: return MK_WK_TDES_DAT;
                default:
                    throw new UnsupportedOperationException("Unsupported DWK method: " + dwkMethod.name());
            }
        }

        Method(int enbMethod, DWK.Method dwkMethod) {
            this.enbMethod = enbMethod;
            this.dwkMethod = dwkMethod;
        }

        @Override
        public String toString() { return this.name(); }
    }

    final Method method;
    final int mkIdx;
    final AbecsBuffer clrdata;
    /**
     * Position just after the 41-character prefix of ID, length, method, index and key field; send
     * rewinds here so the input is written once per send.
     */
    final Buffer.State preInputState;
    final byte[] input;
    /**
     * Read from the connection attributes on every send; when non-null, getCLRDATA decrypts the
     * input with it before writing.
     */
    DWK.WkPAN wkPAN;

    /**
     * Encrypts the working key under the master key in ECB, with the cipher chosen from the master
     * key's length; both keys must be the same length, so an 8-byte key paired with a 16-byte key
     * is rejected.
     */
    static byte[] getWkEnc(byte[] mk, byte[] wk) {
        if(mk == null) throw new IllegalArgumentException("Master key cannot be null");
        if(wk == null) throw new IllegalArgumentException("Working key cannot be null");

        if(mk.length != wk.length) {
            throw new IllegalArgumentException("Master key and working key have distinct sizes");
        }

        Method method = Method.fromDwkMethod(DWK.Method.forKey(mk));
        if(method == null) {
            throw new IllegalArgumentException("Invalid key length: " + mk.length);
        }

        return method.dwkMethod.getCipher(mk).encryptECB(wk);
    }

    public static final class Response extends br.com.alvonia.gpinpad.Response {
        private final byte[] encryptedData;

        Response(br.com.alvonia.gpinpad.Response rawResponse) {
            super(rawResponse);
            // Only an OK ENB reply is parsed; any other id or status leaves encryptedData null.
            if(getId().equals(ENB.ID) && getStatus() == Response.Status.OK) {
                AbecsBuffer data = getPayloadData();
                Buffer.State state = data.mark();
                try {
                    // RSP_LEN1 is three digits and must read 16, the hex length of the eight-byte
                    // result that follows.
                    int rspLen1 = data.readN(3).intValue();
                    if(rspLen1 != 16) {
                        throw new ProtocolException("Invalid RSP_LEN1: %d (expected: 16)", rspLen1);
                    }

                    this.encryptedData = data.readH(16);
                } finally {
                    // Rewinds the payload so later readers see it from the start, even when the
                    // length check throws.
                    data.reset(state);
                }
            } else {
                this.encryptedData = null;
            }
        }

        public byte[] getEncryptedData() {
            return encryptedData;
        }

        @Override
        public ENB getCommand() {
            return (ENB) super.getCommand();
        }
    }

    @Deprecated
    public ENB(int mkIdx, byte[] mk, byte[] wk, byte[] input) {
        this(mkIdx, getWkEnc(mk, wk), input);
    }

    @Deprecated
    public ENB(int mkIdx, byte[] wkEnc, byte[] input) {
        super(ID, false);
        if(mkIdx < 0 || mkIdx > 99) {
            throw new IndexOutOfBoundsException(String.format("Invalid master key index: %d", mkIdx));
        }
        if(wkEnc == null) {
            throw new IllegalArgumentException("wkEnc cannot be null");
        }
        // The method is derived from the encrypted key's length, so the key size alone decides
        // whether code 0 or 1 is sent.
        this.method = Method.fromDwkMethod(DWK.Method.forKey(wkEnc));
        if(this.method == null) {
            throw new IllegalArgumentException("Invalid key length: " + wkEnc.length);
        }
        if(input == null) {
            throw new IllegalArgumentException("Input data cannot be null");
        }
        if(input.length != 8) {
            throw new IllegalArgumentException(String.format("Invalid length for input data: %d (expected: 8)", input.length));
        }
        this.mkIdx = mkIdx;
        this.input = input;
        // Capacity 57 = 3 (ID) + 3 (length) + 51, where 51 = 1 method digit + 2 index digits + 32
        // key characters + 16 input characters.
        this.clrdata = new AbecsBuffer(57)
                .writeA(3, ID)
                .writeN(3, 51)
                .writeN(1, this.method.enbMethod)
                .writeN(2, mkIdx);
        // An 8-byte key fills 16 characters and is padded with eight zero bytes, so the key field
        // is 32 characters wide for both key sizes.
        if(wkEnc.length == 8) {
            this.clrdata
                    .writeH(16, wkEnc)
                    .writeH(16, new byte[8]);
        } else if(wkEnc.length == 16) {
            this.clrdata.writeH(32, wkEnc);
        } else {
            throw new UnsupportedOperationException("Unsupported key length: " + wkEnc.length);
        }
        this.preInputState = this.clrdata.mark();
    }

    public Method getMethod() {
        return this.method;
    }

    public int getMkIdx() {
        return this.mkIdx;
    }

    /**
     * @param connection The connection that shall be used
     * @return A response instance
     */
    @Override
    public Response send(Connection connection) throws IOException {
        synchronized(this) {
            // Rewinding before getCLRDATA runs keeps a command that is sent again from appending a
            // second copy of the input.
            this.clrdata.reset(this.preInputState);
            this.wkPAN = (DWK.WkPAN) connection.attributes.get(DWK.ATTR_WK_PAN);
        }
        return (Response) super.send(connection);
    }

    @Override
    protected Response readResponse(Connection connection) throws IOException {
        return new Response(super.readResponse(connection));
    }

    @Override
    protected AbecsBuffer getCLRDATA() {
        synchronized(this) {
            if(this.wkPAN != null) {
                // Writes the input decrypted in ECB under the PAN working key taken from the
                // connection.
                this.clrdata.writeH(16, this.wkPAN.method.getCipher(this.wkPAN.key).decryptECB(this.input));
            } else {
                this.clrdata.writeH(16, this.input);
            }
        }
        return this.clrdata;
    }

    @Override
    public String toString() {
        return String.format("%s { ENB_METHOD: %d (%s), ENB_MKIDX: %d }", super.toString(), this.method.enbMethod, this.method.name(), this.mkIdx);
    }

}
