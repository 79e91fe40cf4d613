/*
 * Builds the EBX command, which sends a data block with an encryption method and key index and
 * reads back data of the same length. The constructor accepts only the listed block-cipher methods
 * and input whose length is a multiple of 8, up to 256 bytes. setWkEnc, required for MK_WK
 * methods, and setIV, allowed only for CBC methods, must be called before getCLRDATA first builds
 * and caches the payload; after that they throw. The response checks the returned data length
 * against the input and requires a KSN when the method is DUKPT.
 */
package br.com.alvonia.gpinpad;

import java.io.IOException;

public final class EBX extends Command {
    private static final String ID = "EBX";

    final SPE_DATAIN data;
    final SPE_MTHDDAT method;
    final SPE_KEYIDX keyIdx;
    /**
     * Optional parameters filled by the setters; they stay null until set and are added to the
     * payload only when present.
     */
    SPE_WKENC wkEnc;
    SPE_IVCBC iv;

    /**
     * Payload cache; a non-null value marks the command as built and locks the setters.
     */
    AbecsBuffer clrdata;

    /**
     * EBX response
     */
    public static final class Response extends br.com.alvonia.gpinpad.Response.AbecsResponse {
        // Response Parameters
        final PP_DATAOUT dataout;
        final PP_KSN ksn;

        /**
         * Keeps both fields null on a mismatched id or non-OK status; otherwise PP_DATAOUT is
         * looked up by tag 32846 and PP_KSN by tag 32844.
         */
        Response(br.com.alvonia.gpinpad.Response rawResponse) {
            super(rawResponse);

            EBX ebx = getCommand();
            if (!getId().equals(ID) || getStatus() != br.com.alvonia.gpinpad.Response.Status.OK) {
                dataout = null;
                ksn = null;
                return;
            }

            dataout = (PP_DATAOUT) getFirstParameter(32846);
            if (dataout == null) {
                throw new ProtocolException("Missing mandatory parameter: 0x%02x (%s)", 32846, PP_DATAOUT.class.getSimpleName());
            }

            // The returned block must be exactly as long as SPE_DATAIN, e.g. 16 bytes in, 16 bytes
            // out.
            if (dataout.getDataLength() != ebx.data.getDataLength()) {
                throw new ProtocolException("PP_DATAOUT length (%d) does not match with SPE_DATAIN length (%d)",
                        dataout.getDataLength(), ebx.data.getDataLength());
            }

            ksn = (PP_KSN) getFirstParameter(32844);
            if (ksn == null && ebx.getMethod().type == SPE_MTHDDAT.MethodType.DUKPT) {
                // If we used DUKPT method, the PP_KSN Response Parameter is mandatory
                throw new ProtocolException("Missing expected parameter: 0x%02x (%s)", 32844, PP_KSN.class.getSimpleName());
            }
        }

        /**
         * Get the PP_DATAOUT value
         * @return PP_DATAOUT data or null
         */
        public byte[] getData() {
            return dataout == null ? null : dataout.getData();
        }

        /**
         * Get DUKPT method KSN if not null
         * @return PP_KSN data or null
         */
        public byte[] getKSN() {
            return ksn == null ? null : ksn.getData();
        }

        @Override
        public EBX getCommand() {
            return (EBX) super.getCommand();
        }

        @Override
        public String toString() {
            if (!getId().equals(ID) || getStatus() != br.com.alvonia.gpinpad.Response.Status.OK) {
                return super.toString();
            }
            return String.format("%s { PP_DATAOUT: %s, PP_KSN: %s }", super.toString(),
                    dataout == null ? "(UNDEFINED)" : dataout.toString(), ksn == null ? "(UNDEFINED)" : ksn.toString());
        }
    }

    public EBX(byte[] data, SPE_MTHDDAT.Method method, int keyIdx) {
        super(ID, false);

        this.data = new SPE_DATAIN(data);

        this.method = new SPE_MTHDDAT(method);

        this.keyIdx = new SPE_KEYIDX(keyIdx);

        switch (method) {
            case MK_WK_DES_DAT_ECB:
            case MK_WK_DES_DAT_CBC:
            case MK_WK_TDES_DAT_ECB:
            case MK_WK_TDES_DAT_CBC:
            case DUKPT_TDES_DAT1_ECB:
            case DUKPT_TDES_DAT3_ECB:
            case DUKPT_TDES_DAT3_CBC:
                // Each listed method works on whole 8-byte blocks, so 20 bytes are rejected while
                // 24 pass.
                if (!(data.length%8==0)) {
                    throw new IllegalArgumentException(String.format(
                        "Data length must be a multiple of 8 (given: %d)", data.length));
                }

                // Data length is limited to 256 bytes
                if (data.length > 256) {
                    throw new IllegalArgumentException(String.
                        format("Data length is too big (max: 256, given: %d)",
                                data.length));
                }
                break;
            default:
                throw new UnsupportedOperationException("Unsupported method for EBX: " + method.name());
        }
    }

    public byte[] getData() {
        return data.getData();
    }

    public SPE_MTHDDAT.Method getMethod() {
        return method.getMethod();
    }

    public int getKeyIdx() {
        return keyIdx.getIndex();
    }

    /**
     * Accepts an already-encrypted working key of exactly the method's wkEncSize bytes; it may be
     * set once, only for MK_WK methods, and only before the payload is built.
     */
    public EBX setWkEnc(byte[] wkEnc) throws IllegalStateException {
        if (clrdata != null) throw new IllegalStateException("Command already built");

        if (this.wkEnc != null) throw new IllegalStateException("wkEnc already set");
        if (method.getMethod().type != SPE_MTHDDAT.MethodType.MK_WK) {
            throw new IllegalStateException(String.format(
                    "Method %s does not accept an encrypted working key", method));
        }
        if (wkEnc.length != method.getMethod().wkEncSize) {
            throw new IllegalArgumentException(String.format(
                    "Incompatible encrypted working key length for %s: %s (expected: %d)",
                    method, wkEnc.length, method.getMethod().wkEncSize));
        }
        this.wkEnc = new SPE_WKENC(wkEnc);
        return this;
    }

    /**
     * Applies the same checks as the single-argument setter, but builds SPE_WKENC from the working
     * key together with the master key; the wk length is compared against wkEncSize.
     */
    public EBX setWkEnc(byte[] wk, byte[] mk) throws IllegalStateException {
        if (clrdata != null) throw new IllegalStateException("Command already built");

        if (wkEnc != null) throw new IllegalStateException("wkEnc already set");
        if (method.getMethod().type != SPE_MTHDDAT.MethodType.MK_WK) {
            throw new IllegalStateException(String.format(
                    "Method %s does not accept an encrypted working key", method));
        }
        if (wk.length != method.getMethod().wkEncSize) {
            throw new IllegalArgumentException(String.format(
                    "Incompatible encrypted key length for %s: %s (expected: %d)",
                    method, wk.length, method.getMethod().wkEncSize));
        }
        this.wkEnc = new SPE_WKENC(wk, mk);
        return this;
    }

    public byte[] getWkEnc() {
        return wkEnc == null ? null : wkEnc.getData();
    }

    /**
     * May be set once, only for CBC-mode methods and only before the payload is built; getCLRDATA
     * adds it only when set.
     */
    public EBX setIV(byte[] iv) throws IllegalStateException {
        if (clrdata != null) throw new IllegalStateException("Command already built");

        if (this.iv != null) throw new IllegalStateException("IV already set");
        if (method.getMethod().mode != Utils.BlockCipher.Mode.CBC) {
            throw new IllegalStateException("Method " + method + " does not accept IV");
        }
        this.iv = new SPE_IVCBC(iv);
        return this;
    }

    public byte[] getIV() {
        return iv == null ? null : iv.getData();
    }

    /**
     * Builds on the first call in the order SPE_DATAIN, SPE_MTHDDAT, SPE_KEYIDX, then SPE_WKENC
     * and SPE_IVCBC when set, and returns the cached buffer afterwards. An MK_WK method without a
     * working key throws before anything is cached, so the setter can still be called and the
     * build retried.
     */
    @Override
    protected AbecsBuffer getCLRDATA() {
        if (clrdata == null) {
            AbecsBuilder builder = new AbecsBuilder(ID).addParameter(data).addParameter(method)
                    .addParameter(keyIdx);

            if (method.getMethod().type == SPE_MTHDDAT.MethodType.MK_WK && wkEnc == null) {
                throw new IllegalStateException("Missing SPE_WKENC");
            }
            if (wkEnc != null) {
                builder.addParameter(wkEnc);
            }

            if (iv != null) {
                builder.addParameter(iv);
            }

            clrdata = builder.build();
        }
        return clrdata;
    }

    @Override
    public Response send(Connection connection) throws IOException {
        return (Response) super.send(connection);
    }

    @Override
    protected Response readResponse(Connection connection) throws IOException {
        return new Response(super.readResponse(connection));
    }

    @Override
    public String toString() {
        return new StringBuilder(super.toString()).append(" { ")
                .append(String.format("SPE_DATAIN: %s, ", data))
                .append(String.format("SPE_MTHDDAT: %s, ", method))
                .append(String.format("SPE_KEYIDX: %s, ", keyIdx))
                .append(String.format("SPE_WKENC: %s, ", wkEnc == null ? "(UNDEFINED)" : wkEnc.toString()))
                .append(String.format("SPE_IVCBC: %s", iv == null ? "(UNDEFINED)" : iv.toString()))
                .append(" }").toString();
    }
}
