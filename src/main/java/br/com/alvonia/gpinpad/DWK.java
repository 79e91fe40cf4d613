/*
 * Builds the DWK command that sets up a working key for PAN encryption and applies that key to
 * PANs and card tracks. With an encryption method (mode 1), a random DES or triple-DES working key
 * is generated locally, encrypted in ECB mode under the caller's master key and sent with the
 * master key index; on a successful reply the locally held key is stored in the connection
 * attributes. Without a method (mode 2), a fresh 1024-bit RSA key pair is generated and the public
 * half is sent. The reply then carries the working key encrypted under that public key, which the
 * response decrypts with the private half and stores under the same attribute. The command payload
 * is built once in the constructor and reused by getCLRDATA.
 */
package br.com.alvonia.gpinpad;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAKeyGenParameterSpec;
import java.util.Locale;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public final class DWK extends Command {
    private static final String ID = "DWK";

    /**
     * Attribute key, qualified by the class name, under which Response places the working key in
     * the connection's attribute map in either mode.
     */
    static final String ATTR_WK_PAN = DWK.class.getName() + ".ATTR_WK_PAN";

    // Command parameters
    private final Method method;

    // Class fields
    private final WkPAN speWkPAN; // Hold DWK_1* SPE fields
    /**
     * Set only in mode 2; the private key stays on the command so Response can decrypt the
     * returned working key with it.
     */
    final RSAPublicKey publicKey; // Hold DWK_2* SPE fields
    final RSAPrivateKey privateKey;
    /**
     * Built once by the constructor, so every getCLRDATA call returns the same payload.
     */
    private final AbecsBuffer clrdata; // Cached command data

    /**
     * Encryption method enumeration
     */
    public enum Method {
        /**
         * Each constant pairs the numeric method code written into the DWK payload with the
         * working key length in bytes: 8 for single DES, 16 for triple DES.
         */
        @Deprecated MK_WK_DES_DAT(0x00,  8),
                    MK_WK_TDES_DAT(0x01, 16);

        final int dwkMethod, keyLength;

        /**
         * Infers the method from a raw key's byte length; any length other than 8 or 16 yields
         * null, which the WkPAN byte-array constructor turns into a ProtocolException.
         */
        static Method forKey(byte[] key) {
            switch (key.length) {
                case 8:  return MK_WK_DES_DAT;
                case 16: return MK_WK_TDES_DAT;
                default: return null;
            }
        }

        Method(int dwkMethod, int keyLength) {
            this.dwkMethod = dwkMethod;
            this.keyLength = keyLength;
        }

        /**
         * Wraps the key in the block cipher matching this method; the key length is not checked
         * here, but in WkPAN the key always has keyLength bytes.
         */
        Utils.BlockCipher getCipher(byte[] key) {
            switch (this) {
                case MK_WK_DES_DAT:   return new Utils.DES.Key(key);
                case MK_WK_TDES_DAT:  return new Utils.DESede.Key(key);
                default:
                    throw new UnsupportedOperationException("Unsupporetd method: " + name());
            }
        }

        @Override
        public String toString() {
            return name();
        }
    }

    /**
     * Holds one working key with its method and converts PANs and tracks between clear and
     * encrypted form. The last 16 characters of a PAN, or the whole PAN padded to 16, are encoded
     * as 16 hex digits (one 8-byte block), and only that block is run through the cipher in ECB
     * mode.
     */
    public static final class WkPAN {
        static final int PAN_BUFFER_MAX_LENGTH = 64;
        static final int TRACK_MAX_LENGTH = 128;

        static final int PAN_ENCRYPTED_MIN_LEN = 13;
        static final int PAN_ENCRYPTED_MAX_LEN = 16;

        /**
         * Mutable holder through which getPAN reports the PAN's start (inclusive) and end
         * (exclusive) positions in the track.
         */
        static class Substring {
            public int start, end;
        }

        /**
         * Takes the PAN as the run that starts at the first digit or space and ends before the
         * next '^' or '=', or at the end of the track. Example: for "B1234 5678^XYZ" the start is
         * 1 and the end is 10, giving "12345678" when spaces are removed. If the track holds no
         * digit or space, the start stays 0.
         */
        static String getPAN(String track, boolean removeSpaces, Substring panSubstringOut) {
            int panStart = 0;
            int panEnd = track.length();

            for (int i = 0; i < track.length(); i++) {
                if ((track.charAt(i) >= '0' && track.charAt(i) <= '9') ||
                         track.charAt(i) == ' ') {
                    panStart = i;
                    break;
                }
            }

            for (int i = panStart; i < track.length(); i++) {
                if (track.charAt(i) == '^' ||
                        track.charAt(i) == '=') {
                    panEnd = i;
                    break;
                }
            }

            if (panSubstringOut != null) {
                panSubstringOut.start = panStart;
                panSubstringOut.end = panEnd;
            }

            String pan = track.substring(panStart, panEnd);
            if (removeSpaces) pan = pan.replaceAll(" ", "");
            return pan;
        }

        public static String getPAN(String track) {
            return getPAN(track, true, null);
        }

        /**
         * Maps a PAN to the 16 hex digits fed to the cipher: each space becomes 'E', a shorter PAN
         * is right-padded with 'F', and a longer one keeps only its last 16 characters. Example:
         * "1234567890123" becomes "1234567890123FFF". Returns null when the PAN is under 13
         * characters or holds anything but digits and spaces, and throws above 64 characters.
         */
        static String encodePAN(String pan) {
            if (pan.length() > PAN_BUFFER_MAX_LENGTH) {
                throw new IllegalArgumentException(String.format("PAN length is too big (max: %d, requested: %d)", PAN_BUFFER_MAX_LENGTH, pan.length()));
            }
            if (pan.length() < PAN_ENCRYPTED_MIN_LEN) {
                return null;
            }

            Utils.UByteRange[] acceptedRanges = {new Utils.UByteRange(48, 57), new Utils.UByteRange(32)};
            if (Utils.getInvalidIndex(pan.getBytes(StandardCharsets.US_ASCII), acceptedRanges) != -1) {
                return null;
            }

            char[] mBuf = new char[PAN_BUFFER_MAX_LENGTH];

            for (int i = 0; i < pan.length(); i++) {
                char c = pan.charAt(i);
                mBuf[i] = c != ' ' ? c : 'E';
            }

            if (pan.length() < PAN_ENCRYPTED_MAX_LEN) {
                int fillerLen = PAN_ENCRYPTED_MAX_LEN - pan.length();
                for (int i = 0; i < fillerLen; i++) mBuf[pan.length() + i] = 'F';
            }

            // For a PAN over 16 characters the window ends at its last character, e.g. length 19
            // gives offset 3, so the first 3 digits are dropped.
            int offset = pan.length() > PAN_ENCRYPTED_MAX_LEN ? pan.length() - PAN_ENCRYPTED_MAX_LEN : 0;
            return new String(mBuf, offset, PAN_ENCRYPTED_MAX_LEN);
        }

        public final Method method;
        public final byte[] key;

        /**
         * Generates a fresh random key of the method's length; a null method falls back to triple
         * DES.
         */
        WkPAN(Method method) {
            if (method == null) method = Method.MK_WK_TDES_DAT;

            this.method = method;
            key = new byte[method.keyLength];
            new SecureRandom().nextBytes(key);
        }

        /**
         * Adopts an existing key and derives the method from its length; the bytes are copied into
         * a new array, so later changes to the caller's array do not affect this key.
         */
        WkPAN(byte[] key) {
            method = Method.forKey(key);
            if (method == null) {
                throw new ProtocolException("Invalid key length: %d", key.length);
            }
            this.key = new byte[method.keyLength];
            System.arraycopy(key, 0, this.key, 0, key.length);
        }

        /**
         * Replaces the last 16 characters of the PAN, or the whole PAN when it is shorter, with
         * the cipher output in upper-case hex; reverseEncryption selects the cipher's decrypt
         * operation instead of encrypt. PANs under 13 characters, or with characters other than
         * digits and spaces, come back unchanged. Example: a 13-digit PAN gives a 16-character
         * result because its 'F' padding is enciphered too, while a 19-digit PAN keeps its first 3
         * digits.
         */
        String encryptPAN(String pan, boolean reverseEncryption) {
            if (pan.length() < PAN_ENCRYPTED_MIN_LEN) {
                return pan;
            }

            String encodedPAN = encodePAN(pan);
            if (encodedPAN == null) {
                return pan;
            }

            // Starts from the clear PAN so that the digits before the 16-character window survive
            // when the PAN is longer than 16.
            char[] mBuf = new char[PAN_BUFFER_MAX_LENGTH];
            for (int i = 0; i < pan.length(); i++) {
                mBuf[i] = pan.charAt(i);
            }

            Utils.BlockCipher cipher = method.getCipher(key);
            String encodedPanHex;

            if (reverseEncryption) {
                encodedPanHex = Utils.Hex.toHex(cipher.decryptECB(Utils.Hex.fromHex(encodedPAN)));
            } else {
                encodedPanHex = Utils.Hex.toHex(cipher.encryptECB(Utils.Hex.fromHex(encodedPAN)));
            }

            // encodedPAN is always 16 long, so for long PANs the offset lands on the first
            // enciphered character, e.g. 19 - 16 = 3.
            int offset = pan.length() < PAN_ENCRYPTED_MAX_LEN ? 0 : (pan.length() - encodedPAN.length());
            for (int i = 0; i < PAN_ENCRYPTED_MAX_LEN; i++) {
                mBuf[i + offset] = encodedPanHex.charAt(i);
            }

            return new String(mBuf, 0, Math.max(PAN_ENCRYPTED_MAX_LEN, pan.length())).toUpperCase(Locale.ROOT);
        }

        /**
         * Encrypts the PAN inside a track and copies everything around it unchanged; spaces are
         * kept so the reported positions span the PAN as written. Since a PAN of 13 to 15
         * characters becomes 16, the track can grow by up to 3 characters, and an empty PAN writes
         * nothing in its place.
         */
        String pp_encryptTrack(String track) {
            Buffer buffer = new Buffer(TRACK_MAX_LENGTH);

            Substring panSubstring = new Substring();
            String pan = getPAN(track, false, panSubstring);

            String encPAN = pp_encryptPAN(pan);

            byte[] trackBytes = track.getBytes(StandardCharsets.US_ASCII);
            byte[] encPanBytes = encPAN.getBytes(StandardCharsets.US_ASCII);
            for (int i = 0; i < trackBytes.length; i++) {
                // On reaching the PAN start, the whole enciphered PAN is written once and the
                // index jumps to the PAN's last position, so the loop increment resumes at the
                // separator.
                if (i >= panSubstring.start && i < panSubstring.end) {
                    buffer.write(encPanBytes);
                    i += panSubstring.end - panSubstring.start - 1;
                } else {
                    buffer.write(trackBytes[i]);
                }
            }

            return new String(buffer.readBytes(), StandardCharsets.US_ASCII);
        }

        /**
         * Applies the cipher's encrypt operation; decryptTrack applies the matching decrypt, so it
         * reverts this output.
         */
        String pp_encryptPAN(String pan) {
            return encryptPAN(pan, false);
        }

        /**
         * Runs encryptPAN with reverseEncryption set, so the encoded block goes through the
         * cipher's decrypt operation.
         */
        public String encryptPAN(String pan) {
            return encryptPAN(pan, true);
        }

        /**
         * Decrypt the PAN held in an encrypted track.
         * @param encryptedTrack Encrypted track
         * @return Track with decrypted plain text PAN, or the unmodified input if it does not hold an encrypted PAN.
         */
        public String decryptTrack(String encryptedTrack) {
            if (encryptedTrack.length() > TRACK_MAX_LENGTH) {
                throw new IllegalArgumentException(String.format("Encrypted track length is too big (max: %d, requested: %d)", TRACK_MAX_LENGTH, encryptedTrack.length()));
            }

            // The encrypted PAN is taken to end at the first '^' or '=', or at the end of the
            // string when there is none, so a bare encrypted PAN is handled the same way.
            int panBlockLen = encryptedTrack.length();
            for (int i = 0; i < encryptedTrack.length(); i++) {
                if (encryptedTrack.charAt(i) == '^' ||
                        encryptedTrack.charAt(i) == '=') {
                    panBlockLen = i;
                    break;
                }
            }

            // Check integrity of PAN
            if (panBlockLen < PAN_ENCRYPTED_MAX_LEN) {
                return encryptedTrack;
            }

            // Check integrity of PAN block
            String panBlock = encryptedTrack.substring(panBlockLen - PAN_ENCRYPTED_MAX_LEN, panBlockLen - PAN_ENCRYPTED_MAX_LEN + PAN_ENCRYPTED_MAX_LEN);
            if (Utils.getInvalidIndex(panBlock.getBytes(StandardCharsets.US_ASCII), AbecsBuffer.HEX_RANGES) != -1) {
                return encryptedTrack;
            }

            byte[] panBytes = Utils.Hex.fromHex(panBlock);
            Utils.BlockCipher cipher = method.getCipher(key);
            panBytes = cipher.decryptECB(panBytes);
            // Upper-casing lets the 'E' and 'F' markers below match whatever case the hex encoder
            // produces.
            panBlock = Utils.Hex.toHex(panBytes).toUpperCase(Locale.ROOT);

            char[] panChars = panBlock.toCharArray();

            Utils.UByteRange[] encodedRange = {
                    new Utils.UByteRange(48, 57),
                    new Utils.UByteRange(69, 70) // E: space, F: truncate remaining chars
            };

            if (Utils.getInvalidIndex(panBlock.getBytes(StandardCharsets.US_ASCII), encodedRange) != -1) {
                return encryptedTrack;
            }

            // Validate bounds
            int trailingCounter = 0;
            for (int i = 0; i < panChars.length; i++) {
                switch (panChars[i]) {
                    case 'E':
                        // 'E' is allowed only if no 'F' was seen before
                        if (trailingCounter != 0) {
                            return encryptedTrack;
                        }
                        // Re-map 'E' to space
                        panChars[i] = ' ';
                        break;

                    case 'F':
                        // 'F' is allowed only if in last part of PAN
                        if (i < 13) {
                            return encryptedTrack;
                        }
                        // Re-map 'F' to NULL (truncate written data)
                        trailingCounter++;
                        panChars[i] = 0;
                        break;

                    default: {
                        if (trailingCounter != 0) return encryptedTrack;
                    } break;
                }
            }

            // Rebuilds the track as the prefix, then the decoded PAN up to its first padding
            // marker, then the rest from the separator on. Index 0 is never padding, so the prefix
            // copy at i == 0 always runs. Example: "B" + 16 hex + "^XYZ" decoding to 13 digits
            // gives "B" + 13 digits + "^XYZ", three characters shorter.
            char[] mBuf = new char[TRACK_MAX_LENGTH];
            int trackPos = 0;
            for (int i = 0; i < PAN_ENCRYPTED_MAX_LEN; i++) {
                char c = panChars[i];
                if (c == 0) break;

                if (trackPos == 0) trackPos = panBlockLen - PAN_ENCRYPTED_MAX_LEN;

                if (i == 0) {
                    for (int j = 0; j < trackPos; j++) mBuf[j] = encryptedTrack.charAt(j);
                }

                mBuf[trackPos] = c;
                trackPos++;
            }

            for (int i = panBlockLen; i < encryptedTrack.length(); i++, trackPos++) {
                mBuf[trackPos] = encryptedTrack.charAt(i);
            }

            return new String(mBuf, 0, trackPos);
        }

        /**
         * A PAN without separators is treated as a track whose enciphered block is its last 16
         * characters, so this simply delegates.
         */
        public String decryptPAN(String encryptedPAN) {
            return decryptTrack(encryptedPAN);
        }
    }

    /**
     * Builds the 42-character mode 1 payload: "DWK", length 036, mode 1, the method code, a
     * two-digit master key index and the working key enciphered under the master key as 32 hex
     * digits. So 3 + 3 + 1 + 1 + 2 + 32 = 42 and 1 + 1 + 2 + 32 = 36. The master key must be
     * non-null and match the working key's length, and the index must be 0 to 99.
     */
    static AbecsBuffer getDwk1CLRDATA(WkPAN wkPan, byte[] mk, int mkIndex) {
        if (mk == null) {
            throw new IllegalArgumentException("Master key cannot be null");
        }
        if (mkIndex < 0 || mkIndex > 99) {
            throw new IndexOutOfBoundsException("Invalid master key index: " + mkIndex);
        }
        if (mk.length != wkPan.method.keyLength) {
            throw new IllegalArgumentException(String
                    .format("Invalid master key size (expected: %d, given: %d)", wkPan.method.keyLength,
                            mk.length));
        }

        Utils.BlockCipher cipher;
        switch (wkPan.method) {
            case MK_WK_DES_DAT:  cipher = new Utils.DES.Key(mk);  break;
            case MK_WK_TDES_DAT: cipher = new Utils.DESede.Key(mk);     break;
            default:
                throw new UnsupportedOperationException(
                        "Unsupported method: " + wkPan.method.name());
        }

        AbecsBuffer clrdata = new AbecsBuffer(42)
                .writeA(3, ID)
                .writeN(3, 36L)
        /*1 2*/ .writeN(1, 1L)
        /*3*/   .writeN(1, wkPan.method.dwkMethod)
        /*4 5*/ .writeN(2, mkIndex);

        byte[] encryptedWkPan = cipher.encryptECB(wkPan.key);
        // A DES working key enciphers to 8 bytes (16 hex digits) and is padded with 16 zero digits
        // to fill the fixed 32-digit field; a triple-DES key fills it exactly.
        if (encryptedWkPan.length == 8) {
            clrdata.writeH(16, encryptedWkPan);
            clrdata.writeH(16, new byte[8]);
        } else if (encryptedWkPan.length == 16) {
            clrdata.writeH(32, encryptedWkPan);
        } else {
            throw new UnsupportedOperationException("Unsupported key length: " + encryptedWkPan.length);
        }

        return clrdata;
    }

    /**
     * Builds the 269-character mode 2 payload: "DWK", length 263, mode 2, the RSA modulus as 256
     * hex digits (1024 bits) and the public exponent as 6 hex digits (24 bits). So 3 + 3 + 1 + 256
     * + 6 = 269 and 1 + 256 + 6 = 263.
     */
    static AbecsBuffer getDwk2CLRDATA(RSAPublicKey pubKey) {
        return new AbecsBuffer(269)
                .writeA(3, ID)
                .writeN(3, 263L)
        /*1 2*/ .writeN(1, 2L) // MODE
        /*3 -263*/ .writeH(256, Utils.toUnsignedByteArray(pubKey.getModulus(), 1024))
        /*-4*/  .writeH(6, Utils.toUnsignedByteArray(pubKey.getPublicExponent(), 24));
    }

    /**
     * DWK response
     */
    public static final class Response extends br.com.alvonia.gpinpad.Response {
        // Response Parameters
        final WkPAN rspWkPAN; // Hold T, X SPE fields

        /**
         * Leaves the key null on a mismatched id or non-OK status. In mode 1 rspWkPAN also stays
         * null, so callers read the key from the command's getWkPan or from the connection
         * attribute.
         */
        Response(br.com.alvonia.gpinpad.Response rawResponse, Connection connection) {
            super(rawResponse);

            DWK dwk = getCommand();
            if (!getId().equals(ID) || getStatus() != Status.OK) {
                rspWkPAN = null;
                return;
            }

            if (dwk.method != null) {
                rspWkPAN = null;

                // In this mode no RSP_DATA is returned, so the key generated
                // by the command is stored in the connection attributes.

                connection.attributes.put(ATTR_WK_PAN, dwk.speWkPAN);

            } else {
                // Mode 2 reads a 3-digit length that must be 256, then 256 hex digits, i.e. one
                // 128-byte RSA block matching the 1024-bit key.
                AbecsBuffer data = getPayloadData();
                // The read position is marked and restored in the finally block, so the payload is
                // left where it was whether parsing succeeds or throws.
                Buffer.State state = data.mark();
                try {
                    int rspLen = data.readN(3).intValue();
                    if (rspLen != 256) {
                        throw new ProtocolException("Invalid RSP_LEN (expected: %d, read: %d)", 256, rspLen);
                    }

                    // Raw RSA without padding: the 128 decrypted bytes are parsed directly as 'T',
                    // layout digit 1, 9 skipped digits, the working key as 32 hex digits, 84
                    // skipped digits and 'X', i.e. 1 + 1 + 9 + 32 + 84 + 1 = 128.
                    Cipher cipher = Cipher.getInstance("RSA/ECB/NoPadding");
                    cipher.init(Cipher.DECRYPT_MODE, dwk.privateKey);

                    AbecsBuffer dwkCrypt = new AbecsBuffer(cipher.doFinal(data.readH(256)), false);

                    char header = dwkCrypt.readA(1).charAt(0); // await 'T'
                    if (header != 'T') {
                        throw new ProtocolException("Invalid header: '%c'", header);
                    }

                    int layoutVer = dwkCrypt.readN(1).intValue(); // await 1
                    if (layoutVer != 1) {
                        throw new ProtocolException("Invalid layout version: " + layoutVer);
                    }

                    dwkCrypt.readN(9);

                    // The 32 hex digits give 16 bytes, which WkPAN maps to triple DES.
                    rspWkPAN = new WkPAN(dwkCrypt.readH(32));

                    dwkCrypt.readN(84);

                    char end = dwkCrypt.readA(1).charAt(0); // await 'X'
                    if (end != 'X') {
                        throw new ProtocolException("Invalid tail: '%c'", end);
                    }

                    connection.attributes.put(ATTR_WK_PAN, rspWkPAN);

                } catch (NoSuchAlgorithmException | NoSuchPaddingException | IllegalBlockSizeException | BadPaddingException | InvalidKeyException e) {
                    // Provider and cipher failures are wrapped as unchecked exceptions; format
                    // errors surface as ProtocolException instead.
                    throw new RuntimeException(e);
                } finally {
                    data.reset(state);
                }
            }
        }

        /**
         * Get decrypted Working PAN key from DWK response
         * @return WkPAN instance
         */
        public WkPAN getWkPAN() {
            return rspWkPAN;
        }

        @Override
        public DWK getCommand() {
            return (DWK) super.getCommand();
        }
    }

    /**
     * Shared constructor. Because speWkPan demands a method, the public three-argument constructor
     * cannot fall into mode 2. The no-argument one passes null to select mode 2, and its null
     * master key and index -1 are never read there.
     */
    private DWK(Method method, byte[] mk, int mkIndex, boolean speWkPan) {
        super(ID, false);

        if (method == null && speWkPan) {
            throw new IllegalArgumentException("Missing encryption method");
        }

        this.method = method;
        if (method != null) {
            speWkPAN = new WkPAN(method);
            publicKey = null;
            privateKey = null;
            clrdata = getDwk1CLRDATA(speWkPAN, mk, mkIndex);
        } else {
            speWkPAN = null;

            try {
                // Generate 1024 bit RSA key pair for response encryption
                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
                // The F4 exponent (65537) fits the 24-bit exponent field of getDwk2CLRDATA, and
                // 1024 bits matches its 256-hex-digit modulus field and the 256-digit block
                // Response expects.
                generator.initialize(new RSAKeyGenParameterSpec(1024, RSAKeyGenParameterSpec.F4));
                KeyPair pair = generator.generateKeyPair();
                publicKey = (RSAPublicKey) pair.getPublic();
                privateKey = (RSAPrivateKey) pair.getPrivate();
                clrdata = getDwk2CLRDATA(publicKey);
            } catch (NoSuchAlgorithmException | InvalidAlgorithmParameterException ex) {
                throw new RuntimeException(ex);
            }
        }
    }

    @Deprecated
    public DWK(Method method, byte[] mk, int mkIndex) {
        this(method, mk, mkIndex, true);
    }

    @Deprecated
    public DWK() {
        this(null, null, -1, false);
    }

    /**
     * Non-null only in mode 1, where it is the key generated by this command.
     */
    public WkPAN getWkPan() {
        return speWkPAN;
    }

    @Override
    public Response send(Connection connection) throws IOException {
        return (Response) super.send(connection);
    }

    @Override
    protected Response readResponse(Connection connection) throws IOException {
        return new Response(super.readResponse(connection), connection);
    }

    @Override
    protected AbecsBuffer getCLRDATA() {
        return clrdata;
    }

    @Override
    public String toString() {
        // Reports mode 2 when no method was given, matching the mode digit written into the
        // payload.
        return String.format("%s (mode %d)", super.toString(), method == null ? 2 : 1);
    }
}
