package br.com.alvonia.gpinpad;

import java.io.IOException;
import java.math.BigInteger;
import java.security.interfaces.RSAPublicKey;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * {@link GTK} (<i>Get Track Keyed</i>) command. It retrieves track 1, track 2 and/or
 * track 3 in plain text or encrypted format. Also it can retrieve the encrypted PAN
 * and Krand.
 * <p/>
 * Possible method types (using SPE_MTHDDAT) are:
 * <ul>
 *   <li><em>Krand</em>: It requires a public key ({@link #setPublicKey(RSAPublicKey)}).</li>
 *   <li><em>master key / working key</em>: It specifies that the parameters are encrypted
 *   with a working key identified by an index. Such index identifies an index of a master key
 *   stored on the PED.</li>
 *   <li><em>DUKPT</em>: Derived Unique Key Per Transaction.</li>
 * </ul>
 */
public final class GTK extends Command
{
    public final static class Response extends br.com.alvonia.gpinpad.Response.AbecsResponse
    {
        Response(br.com.alvonia.gpinpad.Response rawResponse)
        {
            super(rawResponse);
        }

        @Override
        public GTK getCommand()
        {
            return ((GTK)super.getCommand());
        }

        public PP_ENCPAN getEncPan()
        {
            // Parameter tags are numeric identifiers. The same numbers must match the table in
            // toString below.
            return ((PP_ENCPAN)getFirstParameter(32842));
        }

        public PP_TRACK1 getTrack1()
        {
            return ((PP_TRACK1)getFirstParameter(32836));
        }

        public PP_TRACK2 getTrack2()
        {
            return ((PP_TRACK2)getFirstParameter(32837));
        }

        public PP_TRACK3 getTrack3()
        {
            return ((PP_TRACK3)getFirstParameter(32838));
        }

        public PP_TRK1KSN getTrack1KSN()
        {
            return ((PP_TRK1KSN)getFirstParameter(32839));
        }

        public PP_TRK2KSN getTrack2KSN()
        {
            return ((PP_TRK2KSN)getFirstParameter(32840));
        }

        public PP_TRK3KSN getTrack3KSN()
        {
            return ((PP_TRK3KSN)getFirstParameter(32841));
        }

        public PP_ENCPANKSN getEncPanKSN()
        {
            return ((PP_ENCPANKSN)getFirstParameter(32843));
        }

        public PP_ENCKRAND getEncKrand()
        {
            return ((PP_ENCKRAND)getFirstParameter(32867));
        }

        @Override
        public String toString()
        {
            // A non-GTK reply or a non-OK reply has no parameters to list, so only the base form
            // is printed.
            if (!getId().equals(ID) || getStatus() != Status.OK)
            {
                return (super.toString());
            }

            // Insertion order is kept so parameters print in a fixed order; a missing parameter
            // prints as (UNDEFINED).
            Map<String, Integer> parameters = new LinkedHashMap<>();

            parameters.put("PP_ENCPAN", 32842);
            parameters.put("PP_TRACK1", 32836);
            parameters.put("PP_TRACK2", 32837);
            parameters.put("PP_TRACK3", 32838);
            parameters.put("PP_TRK1KSN", 32839);
            parameters.put("PP_TRK2KSN", 32840);
            parameters.put("PP_TRK3KSN", 32841);
            parameters.put("PP_ENCPANKSN", 32843);
            parameters.put("PP_ENCKRAND", 32867);

            StringBuilder sb = new StringBuilder(super.toString()).append(" { ");
            int idx = 0;

            for (Map.Entry<String, Integer> entry : parameters.entrySet())
            {
                if (idx > 0)
                {
                    sb.append(", ");
                }

                Parameter p = getFirstParameter(entry.getValue());

                sb.append(entry.getKey()).append(": ");
                sb.append(p == null ? "(UNDEFINED)" : p.toString());
                idx++;
            }

            sb.append(" }");

            return (sb.toString());
        }
    }

    /**
     * Every property may be set only once; a second set throws instead of overwriting the first.
     */
    private static void checkSetField(Object field, String errorMessage) throws IllegalStateException
    {
        if (field != null)
        {
            throw new IllegalStateException(errorMessage);
        }
    }

    private static void checkSetProperty(Object property) throws IllegalStateException
    {
        checkSetField(property, "Property already set");
    }

    private static final String ID = "GTK";
    SPE_TRACKS tracks;
    SPE_MTHDDAT method;
    SPE_IVCBC iv;
    SPE_OPNDIG opnDig;
    SPE_KEYIDX keyIdx;
    SPE_WKENC wkEnc;
    SPE_PBKMOD pbkMod;
    SPE_PBKEXP pbkExp;
    AbecsBuffer clrdata;

    private void checkBuiltCommand() throws IllegalStateException
    {
        checkSetField(clrdata, "Command already built");
    }

    /**
     * Cross-checks the properties at build time, since they can be set in any order. An IV needs a
     * CBC method; MK_WK and DUKPT need a key index; KRAND must not have one; MK_WK needs a wkEnc
     * of the method's size; KRAND, and only KRAND, needs a public key.
     */
    private void checkState() throws IllegalStateException
    {
        // An IV (initialization vector) is requested
        if (iv != null)
        {
            if (method == null)
            {
                throw new IllegalStateException("Method is not defined (IV defined)");
            }
            else if (method.getMethod().mode != Utils.BlockCipher.Mode.CBC)
            {
                throw new IllegalStateException(String.format("Method %s does not accept IV",
                    method.getMethod().name()));
            }
        }

        // A key index is requested
        if (keyIdx != null)
        {
            if (method == null)
            {
                throw new IllegalStateException("Method is not defined (key index defined)");
            }
            else if (method.getMethod().type == SPE_MTHDDAT.MethodType.KRAND)
            {
                throw new IllegalStateException(String.format("Method %s does not accept a key index",
                    method.getMethod().name()));
            }
        }
        else if (method != null)
        {
            if (
                Utils.equalsAny(method.getMethod().type,
                    new SPE_MTHDDAT.MethodType[] {SPE_MTHDDAT.MethodType.MK_WK, SPE_MTHDDAT.MethodType.DUKPT}))
            {
                throw new IllegalStateException(String.format(
                    "Missing key index for method %s", method));
            }
        }

        // An encrypted working key (by master key) is requested
        if (wkEnc != null)
        {
            if (method == null)
            {
                throw new IllegalStateException("Method is not defined (encrypted working key defined)");
            }
            else if (method.getMethod().type != SPE_MTHDDAT.MethodType.MK_WK)
            {
                throw new IllegalStateException(String.format("Method %s does not accept an encrypted working key",
                    method.getMethod().name()));
            }
            else if (wkEnc.getDataLength() != method.getMethod().wkEncSize.intValue())
            {
                throw new IllegalStateException(String.format(
                    "Given working key length is invalid for %s (expected: %d, given: %d)",
                    method.getMethod().name(), method.getMethod().wkEncSize, wkEnc.getDataLength()));
            }
        }
        else if (method != null && method.getMethod().type == SPE_MTHDDAT.MethodType.MK_WK)
        {
            throw new IllegalStateException(String.format(
                "Missing encrypted working key for method %s", method));
        }

        // A public key is requested
        if (pbkMod != null)
        {
            if (method == null)
            {
                throw new IllegalStateException("Method is not defined (public key defined)");
            }
            else if (method.getMethod().type != SPE_MTHDDAT.MethodType.KRAND)
            {
                throw new IllegalStateException(String.format(
                    "Method %s does not accept a public key",
                    method.getMethod().name()));
            }
        }
        else if (method != null && method.getMethod().type == SPE_MTHDDAT.MethodType.KRAND)
        {
            throw new IllegalStateException(String.format(
                "Missing public key for method %s",
                method.getMethod().name()));
        }
    }

    /**
     * Constructor.
     */
    public GTK()
    {
        super(ID, false);
    }

    /**
     * Gets the tracks (<code>SPE_TRACKS</code>).
     *
     * @return The tracks or {@code -1} if they have not been defined yet.
     * @see SPE_TRACKS
     */
    public int getTracks()
    {
        // -1 marks an unset value; the same convention is used in getOpnDig and getKeyIdx.
        return (tracks == null ? -1 : tracks.getFlags());
    }

    /**
     * Sets the tracks (<code>SPE_TRACKS</code>) to be retrieved.
     *
     * @param tracks The tracks.
     * @return This instance (self-reference).
     * @throws IllegalStateException if this command has been built
     * or if this method has been invoked previously.
     * @see SPE_TRACKS
     */
    public GTK setTracks(int tracks) throws IllegalStateException
    {
        checkBuiltCommand();
        checkSetProperty(this.tracks);

        this.tracks = new SPE_TRACKS(tracks);

        return (this);
    }

    /**
     * Gets the method used to encode the data (<code>SPE_MTHDDAT</code>).
     *
     * @return The method or {@code null} if it has not been defined yet.
     * @see SPE_MTHDDAT
     */
    public SPE_MTHDDAT.Method getMethod()
    {
        return (method == null ? null : method.getMethod());
    }

    /**
     * Sets the method used to encode the data (<code>SPE_MTHDDAT</code>).
     *
     * @param method The method.
     * @return This instance (self-reference).
     * @throws IllegalStateException if this command has been built
     * or if this method has been invoked previously.
     * @see SPE_MTHDDAT
     */
    public GTK setMethod(SPE_MTHDDAT.Method method) throws IllegalStateException
    {
        checkBuiltCommand();
        checkSetProperty(this.method);

        this.method = new SPE_MTHDDAT(method);

        return (this);
    }

    /**
     * Gets the IV (initialization vector) (<code>SPE_IVCBC</code>).
     *
     * @return The IV or {@code null} if it has not been defined yet.
     * @see SPE_IVCBC
     */
    public byte[] getIV()
    {
        return (iv == null ? null : iv.getData());
    }

    /**
     * Sets the IV (initialization vector) (<code>SPE_IVCBC</code>).
     *
     * @param iv the IV to be set.
     * @return This instance (self-reference).
     * @throws IllegalStateException if this command has been built
     * or if this method has been invoked previously.
     * @see SPE_IVCBC
     */
    public GTK setIV(byte[] iv) throws IllegalStateException
    {
        checkBuiltCommand();
        checkSetProperty(this.iv);

        this.iv = new SPE_IVCBC(iv);

        return (this);
    }

    /**
     * Gets the encrypted account number output format
     * (<code>SPE_OPNDIG</code>).
     *
     * @return The account number output format or {@code -1} if it has
     * not been defined yet.
     * @see SPE_OPNDIG
     */
    public int getOpnDig()
    {
        return (opnDig == null ? -1 : opnDig.getDigits());
    }

    /**
     * Sets the encrypted account number output format
     * (<code>SPE_OPNDIG</code>).
     *
     * @param opnDig The account number output format.
     * @return This instance (self-reference).
     * @throws IllegalStateException if this command has been built
     * or if this method has been invoked previously.
     * @see SPE_OPNDIG
     */
    public GTK setOpnDig(int opnDig) throws IllegalStateException
    {
        checkBuiltCommand();
        checkSetProperty(this.opnDig);

        this.opnDig = new SPE_OPNDIG(opnDig);

        return (this);
    }

    /**
     * Gets the key index (<code>SPE_KEYIDX</code>).
     *
     * @return The key index or {@code -1} if it has not been defined yet.
     * @see SPE_KEYIDX
     */
    public int getKeyIdx()
    {
        return (keyIdx == null ? -1 : keyIdx.getIndex());
    }

    /**
     * Sets the key index to be used in the encryption (<code>SPE_KEYIDX</code>).
     *
     * @param keyIdx The key index.
     * @return This instance (self-reference).
     * @throws IllegalStateException if this command has been built
     * or if this method has been invoked previously.
     * @see SPE_KEYIDX
     */
    public GTK setKeyIdx(int keyIdx) throws IllegalStateException
    {
        checkBuiltCommand();
        checkSetProperty(this.keyIdx);

        this.keyIdx = new SPE_KEYIDX(keyIdx);

        return (this);
    }

    /**
     * Gets the working key that is encrypted by the
     * master key stored on PED (<code>SPE_WKENC</code>).
     *
     * @return The encrypted working key or {@code null}
     * if it has not been defined yet.
     * @see SPE_WKENC
     */
    public byte[] getWkEnc()
    {
        return (wkEnc == null ? null : wkEnc.getData());
    }

    /**
     * This method defines the working key (encrypted by the master key)
     * used to encrypt the parameter data (<code>SPE_WKENC</code>).
     *
     * @param wkEnc The encrypted working key.
     * @return This instance (self-reference).
     * @throws IllegalStateException if this command has been built
     * or if this method has been invoked previously.
     * @see SPE_WKENC
     */
    public GTK setWkEnc(byte[] wkEnc) throws IllegalStateException
    {
        checkBuiltCommand();
        checkSetProperty(this.wkEnc);

        this.wkEnc = new SPE_WKENC(wkEnc);

        return (this);
    }

    /**
     * Gets the public key modulus (<code>SPE_PBKMOD</code>).
     *
     * @return The public key modulus or {@code null} if it has not been defined yet.
     * @see SPE_PBKMOD
     */
    public BigInteger getPublicKeyModulus()
    {
        return (pbkMod == null ? null : pbkMod.getModulus());
    }

    /**
     * Gets the public key exponent (<code>SPE_PBKEXP</code>).
     *
     * @return The public key exponent or {@code null} if it has not been defined yet.
     * @see SPE_PBKEXP
     */
    public BigInteger getPublicKeyExponent()
    {
        return (pbkExp == null ? null : pbkExp.getExponent());
    }

    /**
     * Sets the RSA public key (<code>SPE_PBKMOD</code> and
     * <code>SPE_PBKEXP</code>).
     *
     * @param publicKey The public key.
     * @return This instance (self-reference).
     * @throws IllegalStateException if this command has been built
     * or if this method has been invoked previously.
     * @see SPE_PBKMOD
     */
    public GTK setPublicKey(RSAPublicKey publicKey) throws IllegalStateException
    {
        checkBuiltCommand();
        // The modulus field also stands for the exponent, since both are always set together here.
        checkSetProperty(pbkMod);

        this.pbkMod = new SPE_PBKMOD(publicKey);
        this.pbkExp = new SPE_PBKEXP(publicKey);

        return (this);
    }

    @Override
    public Response send(Connection connection)
        throws IOException, IllegalStateException
    {
        return ((Response)super.send(connection));
    }

    @Override
    protected AbecsBuffer getCLRDATA() throws IllegalStateException
    {
        // The command is checked and built only once, and the result is cached. Every setter
        // throws after this, so the cached data cannot go stale.
        if (clrdata == null)
        {
            checkState();

            AbecsBuilder builder = new AbecsBuilder(ID);

            // Parameters are added in a fixed order no matter which setter was called first.
            if (tracks != null)
            {
                builder.addParameter(tracks);
            }

            if (method != null)
            {
                builder.addParameter(method);
            }

            if (iv != null)
            {
                builder.addParameter(iv);
            }

            if (opnDig != null)
            {
                builder.addParameter(opnDig);
            }

            if (keyIdx != null)
            {
                builder.addParameter(keyIdx);
            }

            if (wkEnc != null)
            {
                builder.addParameter(wkEnc);
            }

            if (pbkMod != null)
            {
                builder.addParameter(pbkMod).addParameter(pbkExp);
            }

            clrdata = builder.build();
        }

        return (clrdata);
    }

    @Override
    protected Response readResponse(Connection connection) throws IOException
    {
        // This override wraps the raw reply without a null check, unlike GPN.readResponse.
        return (new Response(super.readResponse(connection)));
    }

    @Override
    public String toString()
    {
        Map<String, Parameter> parameters = new LinkedHashMap<>();

        parameters.put("SPE_TRACKS", tracks);
        parameters.put("SPE_MTHDDAT", method);
        parameters.put("SPE_IVCBC", iv);
        parameters.put("SPE_OPNDIG", opnDig);
        parameters.put("SPE_KEYIDX", keyIdx);
        parameters.put("SPE_WKENC", wkEnc);
        parameters.put("SPE_PBKMOD", pbkMod);
        parameters.put("SPE_PBKEXP", pbkExp);

        StringBuilder sb = new StringBuilder(super.toString()).append(" { ");
        int idx = 0;

        for (Map.Entry<String, Parameter> entry : parameters.entrySet())
        {
            if (idx > 0)
            {
                sb.append(", ");
            }

            Parameter p = entry.getValue();

            sb.append(entry.getKey()).append(": ");
            sb.append(p == null ? "(UNDEFINED)" : p.toString());
            idx++;
        }

        sb.append(" }");

        return (sb.toString());
    }
}
