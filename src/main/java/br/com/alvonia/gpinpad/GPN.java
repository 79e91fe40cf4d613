package br.com.alvonia.gpinpad;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;

/**
 * {@link GPN} (<i>Generate PIN Block</i>) command. It generates a PIN block
 * which contains the PIN number typed by the user. It is possible to associate
 * to a command the following methods:
 * <ul>
 *   <li><em>master key</em> / <em>working key</em> (<code>MK_WK</code>): It specifies that the PIN block
 *   is encrypted with a working key identified by an index. Such index
 *   identifies an index of a master key stored on the PED. It requires
 *   an {@link #setWkEnc(byte[]) encrypted working key}
 *   that is encrypted by a master key stored on the PED.</li>
 *   <li><em>DUKPT</em> (<code>DUKPT</code>): Derived Unique Key Per Transaction.</li>
 * </ul>
 */
public final class GPN extends Command
{
    enum MethodType
    {
        MK_WK, DUKPT
    }

    /**
     * It enumerates possible method identifiers to be used in a {@link GPN} command.
     * <ul>
     *   <li><code>MK_WK_DES_PIN</code> (<code>MK_WK</code>): DES key.</li>
     *   <li><code>MK_WK_TDES_PIN</code> (<code>MK_WK</code>): TDES key.</li>
     *   <li><code>DUKPT_DES_PIN</code> (<code>DUKPT</code>): DES key.</li>
     *   <li><code>DUKPT_TDES_PIN</code> (<code>DUKPT</code>): TDES key.</li>
     * </ul>
     */
    public enum Method
    {
        @Deprecated
        MK_WK_DES_PIN(0, MethodType.MK_WK, 8),
        MK_WK_TDES_PIN(1, MethodType.MK_WK, 16),
        @Deprecated
        DUKPT_DES_PIN(2, MethodType.DUKPT, -1),
        DUKPT_TDES_PIN(3, MethodType.DUKPT, -1);

        final int code;
        final MethodType methodType;
        /**
         * Key length in bytes for MK_WK methods (8 for DES, 16 for TDES); -1 for DUKPT, where
         * setWkEnc is rejected before this is read.
         */
        final int keyLength;

        Method(int code, MethodType methodType, int keyLength)
        {
            this.code = code;
            this.methodType = methodType;
            this.keyLength = keyLength;
        }

        /**
         * Selects single DES or DESede based on the method, whatever its key type.
         */
        Utils.BlockCipher getCipher(byte[] key)
        {
            switch (this)
            {
                case MK_WK_DES_PIN:
                case DUKPT_DES_PIN:
                    return new Utils.DES.Key(key);
                case MK_WK_TDES_PIN:
                case DUKPT_TDES_PIN:
                    return new Utils.DESede.Key(key);
                default:
                    throw new UnsupportedOperationException("Unsupported method: " + name());
            }
        }

        @Override
        public String toString()
        {
            return (name());
        }
    }

    /**
     * It represents a entry to be used in a {@link GPN} command.
     * <p/>
     * Each entry specifies the following properties:
     * <ul>
     *   <li><code>GPN_MIN</code> (<b>mandatory</b>): It is the minimum number of digits
     *   (PIN size) that the PED will accept as a valid PIN number.</li>
     *   <li><code>GPN_MAX</code> (<b>mandatory</b>): It is the maximum number of
     *   digits (PIN size) that the PED will accept as a valid PIN number.</li>
     *   <li><code>GPN_MSG</code>: It is the message that will
     *   be displayed to input PIN. It must have 32 characters at most.</li>
     * </ul>
     */
    public final static class Entry
    {
        public final int min; // GPN_MIN
        public final int max; // GPN_MAX
        public final String msg; // GPN_MSG

        /**
         * Constructor.
         *
         * @param min Min PIN length.
         * @param max Max PIN length.
         * @param msg PIN entry message.
         */
        public Entry(int min, int max, String msg)
        {
            // GPN_MIN and GPN_MAX are two-digit fields; min must be from 4 to 99 and max from min
            // to 99.
            if (min < 4 || min > 99)
            {
                throw new IllegalArgumentException(String.format(
                    "Invalid minimum data size: %d (min: 4, max: 99)", min));
            }
            else if (max < min || max > 99)
            {
                throw new IllegalArgumentException(String.format(
                    "Invalid maximum data size: %d (given minimum: %d, max: 99)",
                    max, min));
            }
            else if (msg == null)
            {
                // A null message becomes empty, so equals and hashCode can call msg methods
                // without a null check.
                msg = "";
            }
            else if (msg.length() > 32)
            {
                throw new IllegalArgumentException(String.format(
                    "Message is too long (given length: %d, max length: 32)",
                    msg.length()));
            }
            else
            {
                // Each character is mapped to one ISO-8859-1 byte and checked against range S; a
                // character outside Latin-1 is replaced during encoding before the check runs.
                byte[] bytes = msg.getBytes(StandardCharsets.ISO_8859_1); // range S
                int invalidIndex;

                if ((invalidIndex = Utils.getInvalidIndex(bytes, AbecsBuffer.RANGE_S)) != -1)
                {
                    throw new IllegalArgumentException(String.format(
                        "Invalid message: invalid char (0x%02x) at index %d",
                        bytes[invalidIndex] & 0xff, invalidIndex));
                }
            }

            this.min = min;
            this.max = max;
            this.msg = msg;
        }

        @Override
        public boolean equals(Object obj)
        {
            if (this == obj)
            {
                return (true);
            }
            else if (obj == null || getClass() != obj.getClass())
            {
                return (false);
            }
            else
            {
                Entry entry = (Entry)obj;

                return (min == entry.min && max == entry.max && msg.equals(entry.msg));
            }
        }

        @Override
        public int hashCode()
        {
            return (Objects.hash(min, max, msg));
        }

        void writeTo(AbecsBuffer buf)
        {
            // Fixed 36-byte layout: two digits for min, two digits for max, and the message padded
            // to 32 characters.
            buf.writeN(2, min).writeN(2, max)
               .writeS(32, msg);
        }

        @Override
        public String toString()
        {
            return (String.format(
                "{ GPN_MIN: %d, GPN_MAX: %d, GPN_MSG: \"%s\" }",
                min, max, msg));
        }
    }

    public final static class Response extends br.com.alvonia.gpinpad.Response
    {
        final String notificationMessage;
        final byte[] pinBlk; // GPN_PINBLK
        final byte[] ksn; // GPN_KSN

        Response(br.com.alvonia.gpinpad.Response rawResponse)
        {
            super(rawResponse);

            AbecsBuffer buf = getPayloadData();
            Buffer.State state = buf.mark();

            try
            {
                // A reply with another ID (such as an NTM notification) or a non-OK status carries
                // no PIN block or KSN, so both stay null.
                if (!getId().equals(ID) || getStatusCode() != Status.OK.getCode())
                {
                    pinBlk = null;
                    ksn = null;

                    if (getId().equals("NTM"))
                    {
                        // An NTM reply is assumed to have been parsed as a Notification; this cast
                        // depends on that.
                        notificationMessage = ((Notification)rawResponse).getMessage();
                    }
                    else
                    {
                        notificationMessage = null;
                    }

                    return;
                }

                notificationMessage = null;
    
                int rspLen1;
    
                // RSP_LEN1 of 36 is the 16 hex characters of the PIN block plus the 20 hex
                // characters of the KSN.
                if ((rspLen1 = buf.readN(3).intValue()) != 36)
                {
                    throw new ProtocolException("Invalid RSP_LEN1: %d (expected: 36)", rspLen1);
                }
    
                pinBlk = buf.readH(16);
                ksn = buf.readH(20);
            }
            finally
            {
                // The payload position is restored even when parsing throws, so later readers of
                // the same buffer start from the beginning.
                buf.reset(state);
            }
        }

        /**
         * Gets the PIN block (<code>GPN_PINBLK</code>).
         * <p/>
         * Note this method will return a non-null value if {@link #getStatus()}
         * returns {@link Status#OK}, and {@code null} otherwise.
         *
         * @return {@code GPN_PINBLK}.
         */
        public byte[] getPinBlk()
        {
            return (pinBlk);
        }

        /**
         * Gets the KSN (Key Serial Number) (<code>GPN_KSN</code>).
         * <p/>
         * Note this method will return a non-null value if {@link #getStatus()}
         * returns {@link Status#OK}, and {@code null} otherwise.
         *
         * @return {@code GPN_KSN}.
         */
        public byte[] getKSN()
        {
            return (ksn);
        }

        /**
         * Gets the notification message.
         *
         * @return The notification message if the response is
         * notification; {@code null} otherwise.
         */
        public String getNotificationMessage()
        {
            return (notificationMessage);
        }

        @Override
        public GPN getCommand()
        {
            return ((GPN)super.getCommand());
        }

        @Override
        public String toString()
        {
            if (getId().equals("NTM"))
            {
                return (new Response.Notification(this).toString());
            }
            else if (!getId().equals(ID))
            {
                return (super.toString());
            }

            StringBuilder sb = new StringBuilder(super.toString());

            if (getStatus() == Response.Status.OK)
            {
                sb.append(" { ").append("GPN_PINBLK: ").append(Utils.Hex.toHex(pinBlk).toUpperCase(Locale.ROOT)).append(", ");
                sb.append("GPN_KSN: ").append(Utils.Hex.toHex(ksn).toUpperCase(Locale.ROOT)).append(" }");
            }

            return (sb.toString());
        }
    }

    /**
     * Insertion order is kept so entries are sent in the order they were added. roEntries is a
     * read-only view of the same set.
     */
    final Set<Entry> entries = new LinkedHashSet<>();
    final Set<Entry> roEntries = Collections.unmodifiableSet(entries);
    static final String ID = "GPN";
    static final byte[] ZERO_WKENC = new byte[0]; // GPN_WKENC

    final Method method;
    final int keyIdx;
    final String pan;
    byte[] wkEnc;
    AbecsBuffer clrdata;
    Buffer.State stateGpnPanLen;
    DWK.WkPAN wkPAN;

    /**
     * Constructor.
     *
     * @param method The method.
     * @param keyIdx The key index that identifies the working key
     * that encrypted the PIN block if {@code method} is
     * {@link Method#MK_WK_DES_PIN}, {@link Method#MK_WK_TDES_PIN}.
     * @param pan The primary account number.
     * @param entry The entry.
     */
    public GPN(Method method, int keyIdx, String pan, Entry entry)
    {
        // The constructor receives one mandatory entry; entries keep insertion order and reject
        // duplicates.
        super(ID, true);

        if (method == null)
        {
            throw new IllegalArgumentException("Method cannot be null");
        }
        else if (keyIdx < 0 || keyIdx > 99)
        {
            throw new IndexOutOfBoundsException(String.format(
                "Invalid key index: %d (min: 0, max: 99)", keyIdx));
        }

        // An empty PAN is treated as absent, so it is sent with length 0.
        if (pan != null)
        {
            if (pan.isEmpty())
            {
                pan = null;
            }
            else if (pan.length() > 19)
            {
                throw new IllegalArgumentException(String.format(
                    "PAN length is too big: %d (max: 19)",
                    pan.length()));
            }
        }

        if (entry == null)
        {
            throw new IllegalArgumentException("Entry cannot be null");
        }

        this.method = method;
        this.keyIdx = keyIdx;
        entries.add(entry);
        this.pan = pan;
    }

    /**
     * Constructor.
     *
     * @param method The method.
     * @param keyIdx The key index that identifies the working key
     * that encrypted the PIN block if {@code method} is
     * {@link Method#MK_WK_DES_PIN}, {@link Method#MK_WK_TDES_PIN}.
     * @param entry The entry.
     */
    public GPN(Method method, int keyIdx, Entry entry)
    {
        this(method, keyIdx, null, entry);
    }

    /**
     * Gets the method.
     *
     * @return The method.
     */
    public Method getMethod()
    {
        return (method);
    }

    /**
     * Gets the key index (<code>GPN_KEYIDX</code>).
     *
     * @return The index of the working key that encrypted the PIN block.
     */
    public int getKeyIdx()
    {
        return (keyIdx);
    }

    /**
     * Gets the PAN (primary account number) (<code>GPN_PAN</code>).
     *
     * @return The PAN.
     */
    public String getPAN()
    {
        return (pan);
    }

    /**
     * This method gets the working key that is encrypted by the
     * master key stored on PED (<code>GPN_WKENC</code>). The working key and the master key
     * must have the same size (8 bytes for DES, 16 bytes for DESede).
     *
     * @return The working key (encrypted by the master key) if has been
     * set previously via {@link #setWkEnc(byte[])} or
     * {@link #setWkEnc(byte[], byte[])}; {@code null} otherwise.
     */
    public byte[] getWkEnc()
    {
        return (wkEnc);
    }

    /**
     * This method defines the working key (encrypted by the master key)
     * used to encrypt the PIN block (<code>GPN_WKENC</code>). The
     * working key and the master key must have the same size (8 bytes for DES,
     * 16 bytes for DESede).
     *
     * @param wkEnc The working key.
     * @return This instance (self-reference).
     * @throws IllegalStateException if this method has been called
     * previously (specifically via {@link #setWkEnc(byte[])} or
     * {@link #setWkEnc(byte[], byte[])}), if this command has been built
     * or if method does not accept an encrypted working key (i.e., {@link Method
     * mthd} is {@link Method#DUKPT_DES_PIN}, {@link Method#DUKPT_TDES_PIN} etc).
     */
    public GPN setWkEnc(byte[] wkEnc) throws IllegalStateException
    {
        // These checks come first, so a built command, a DUKPT method or an already-set key is
        // reported before the arguments are checked.
        if (clrdata != null)
        {
            throw new IllegalStateException("Command already built");
        }
        else if (method.methodType == MethodType.DUKPT)
        {
            throw new IllegalStateException(String.format(
                "Method %s does not accept an encrypted working key",
                method));
        }
        else if (method.methodType != MethodType.MK_WK)
        {
            throw new UnsupportedOperationException("Unsupported method: " + method.name());
        }
        else if (this.wkEnc != null)
        {
            throw new IllegalStateException("wkEnc already set");
        }

        if (wkEnc == null)
        {
            throw new IllegalArgumentException("wkEnc cannot be null");
        }
        else if (wkEnc.length != method.keyLength)
        {
            throw new IllegalArgumentException(String.format(
                "Invalid wkEnc length for %s: %d (expected: %d)",
                method, wkEnc.length, method.keyLength));
        }

        // The array is copied, so later changes by the caller cannot alter the key that is sent.
        this.wkEnc = Arrays.copyOf(wkEnc, wkEnc.length);

        return (this);
    }

    /**
     * This method encrypts the working key with the given master key and
     * sets the result.
     *
     * @param wk The plain (clear) working key.
     * @param mk The plain (clear) master key that encrypts {@code wk}.
     * @return This instance (self-reference).
     * @throws IllegalStateException if this command has been built or
     * this method has been called previously (specifically via {@link
     * #setWkEnc(byte[])}) or if method is not compatible (i.e., {@link Method
     * mthd} is {@link Method#DUKPT_DES_PIN}, {@link Method#DUKPT_TDES_PIN} etc).
     */
    public GPN setWkEnc(byte[] wk, byte[] mk) throws IllegalStateException
    {
        if (clrdata != null)
        {
            throw new IllegalStateException("Command already built");
        }
        else if (method.methodType == MethodType.DUKPT)
        {
            throw new IllegalStateException(String.format(
                "Method %s does not accept an encrypted working key",
                method));
        }
        else if (method.methodType != MethodType.MK_WK)
        {
            throw new UnsupportedOperationException("Unsupported method: " + method.name());
        }
        else if (wkEnc != null)
        {
            throw new IllegalStateException("wkEnc already set");
        }

        if (wk == null)
        {
            throw new IllegalArgumentException("Working key cannot be null");
        }
        else if (mk == null)
        {
            throw new IllegalArgumentException("Master key cannot be null");
        }
        else if (wk.length != mk.length)
        {
            throw new IllegalArgumentException("Working key and master key have distinct sizes");
        }
        else if (wk.length != method.keyLength)
        {
            throw new IllegalArgumentException(String.format(
                "Invalid key size for %s: %d (expected: %d)",
                method, wk.length, method.keyLength));
        }

        // The clear working key is ECB-encrypted with the clear master key using DES for 8-byte
        // keys and DESede for 16-byte keys; only the result is stored.
        wkEnc = method.getCipher(mk).encryptECB(wk);

        return (this);
    }

    /**
     * Gets the entries added to this command.
     *
     * @return An unmodifiable set with all entries added to this command.
     */
    public Set<Entry> getEntries()
    {
        return (roEntries);
    }

    /**
     * Adds a PIN input method.
     *
     * @param entry The PIN input method.
     * @return This instance (self-reference).
     * @throws IllegalStateException if this command has been built.
     */
    @Deprecated
    public GPN addEntry(Entry entry) throws IllegalStateException
    {
        // Entries are frozen once built, because the declared length and the entry count were
        // already written.
        if (clrdata != null)
        {
            throw new IllegalStateException("Command already built");
        }
        else if (entry == null)
        {
            throw new IllegalArgumentException("Entry cannot be null");
        }
        else if (entries.contains(entry))
        {
            return (this);
        }
        else if (entries.size() == 9)
        {
            throw new IllegalStateException("Maximum number of entries exceeded");
        }

        entries.add(entry);

        return (this);
    }

    @Override
    public Response send(Connection connection) throws IOException
    {
        synchronized (this)
        {
            // The PAN key is taken from the connection at send time and read again by getCLRDATA;
            // both use the same lock so the build sees the key for this connection.
            wkPAN = (DWK.WkPAN)connection.attributes.get(DWK.ATTR_WK_PAN);
        }

        return ((Response)super.send(connection));
    }

    @Override
    protected AbecsBuffer getCLRDATA()
    {
        synchronized (this)
        {
            // Build the fixed part only once
            if (clrdata == null)
            {
                // If it is a MK_WK_*** method, a wkEnc must be defined
                if (wkEnc == null)
                {
                    if (method.methodType == MethodType.MK_WK)
                    {
                        throw new IllegalStateException("GPN_WKENC not defined");
                    }
                }

                // This portion of the data is fixed: ID, length, method, key index and wkEnc
                // Maximum size: (GPN) 3 + (LEN) 3 + (METHOD) 1 + (KEYIDX) 2 + (WKENC) 32 + (PAN_LEN) 2 + (PAN) 19 + (COUNT) 1 + 9 * (ENTRY) 36 = 387 bytes.
                clrdata = new AbecsBuffer(387)
                    .writeA(3, ID).writeN(3, 57 + 36 * entries.size())
                    .writeN(1, method.code).writeN(2, keyIdx);

                if (wkEnc == null)
                {
                    // DUKPT methods send no working key; the field is still written at its full
                    // 32-character width.
                    clrdata.writeH(32, ZERO_WKENC);
                }
                else if (wkEnc.length == 8)
                {
                    clrdata.writeH(16, wkEnc);
                    clrdata.writeH(16, new byte[8]); // pad zeroed
                }
                else if (wkEnc.length == 16)
                {
                    clrdata.writeH(32, wkEnc);
                }
                else
                {
                    throw new UnsupportedOperationException("Unsupported key length: " + wkEnc.length);
                }

                // Everything after this mark is rewritten on each call, so the PAN can be
                // re-encrypted with whichever DWK.WkPAN the current connection carries.
                stateGpnPanLen = clrdata.mark();
            }

            // Rewinding to the mark makes repeated builds overwrite the variable tail instead of
            // appending a second copy.
            clrdata.reset(stateGpnPanLen);

            if (pan == null)
            {
                clrdata.writeN(2, 0).writeA(19, "");
            }
            else if (wkPAN != null)
            {
                // When the connection holds a PAN working key, the encrypted PAN and its length
                // are sent instead of the clear PAN, still within the 19-character field.
                String encPAN = wkPAN.encryptPAN(pan);

                clrdata.writeN(2, encPAN.length()).writeA(19, encPAN);
            }
            else
            {
                clrdata.writeN(2, pan.length()).writeA(19, pan);
            }

            clrdata.writeN(1, entries.size());

            for (Entry entry : entries)
            {
                entry.writeTo(clrdata);
            }

            return (clrdata);
        }
    }

    @Override
    public Response readResponse(Connection connection) throws IOException
    {
        br.com.alvonia.gpinpad.Response rawResponse = super.readResponse(connection);

        return (rawResponse == null ? null : new Response(rawResponse));
    }

    @Override
    public String toString()
    {
        StringBuilder entriesSB = new StringBuilder();
        int idx = 0;

        for (Entry entry : entries)
        {
            if (idx > 0)
            {
                entriesSB.append(", ");
            }

            entriesSB.append(entry.toString());
            idx++;
        }

        return (String.format(
            "%s { GPN_METHOD: %d (%s), GPN_KEYIDX: %d, GPN_WKENC: %s, GPN_PAN: \"%s\", GPN_ENTRIES: [%s] }",
            super.toString(),
            method.code, method, keyIdx,
            (wkEnc == null ?
                (method.methodType == MethodType.MK_WK ? "(MISSING)" : "(UNDEFINED)") :
                Utils.Hex.toHex(wkEnc).toUpperCase(Locale.ROOT)),
            (pan == null ? "" : pan),
            entriesSB));
    }
}
