/*
 * Implements the framed request and response link to a Pin-Pad over an input and an output stream
 * that a subclass supplies. Both streams are wrapped so that each byte can be passed to an
 * optional logger, and so that reads time out by polling available(). sendPacket frames data
 * between SYN and ETB with DC3 escaping and a CRC16, then waits for ACK or NAK. readPacket undoes
 * that framing and answers a damaged frame with NAK. When a 16-byte AES key is set, outgoing data
 * passes through encryptCLRDATA and DC2-prefixed incoming frames through decryptPKTDATA, while the
 * lock state blocks sendPacket and shortens readPacket's first wait.
 */
package br.com.alvonia.gpinpad;

import br.com.alvonia.gpinpad.api.lite.CRC16;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Defines a communication channel with the Pin-Pad.
 */
public abstract class Connection implements AutoCloseable {

    /**
     * Receives each byte that crosses the connection: in is true for bytes read from the Pin-Pad
     * and false for bytes written to it.
     */
    public interface Logger {
        void log(byte data, boolean in);
    }

    /**
     * Makes reads time out by polling available() and sleeping between polls, instead of blocking
     * inside the wrapped read.
     */
    static class InputStreamWrapper extends InputStream {
        private final InputStream wrapped;
        private final Connection.Logger logger;
        /**
         * Milliseconds a single byte read may wait. With zero, read(boolean) polls in a loop
         * without sleeping and never throws TimeoutException.
         */
        private long readTimeout = 0;

        private InputStreamWrapper(InputStream wrapped, Connection.Logger logger) {
            this.wrapped = wrapped;
            this.logger = logger;
        }

        private void setReadTimeout(long millis) {
            if(millis < 0)
                throw new IllegalArgumentException("Invalid timeout: " + millis);
            this.readTimeout = millis;
        }

        /**
         * Returns one byte, or -1 if the wrapped stream reports end of data after available() was
         * positive. The clock starts at the first empty poll. The sleep step is a tenth of the
         * timeout passed through Utils.truncate with bounds 1 and 500, so a 2000 ms timeout starts
         * from 200 ms. Once the elapsed time reaches the timeout, TimeoutException is thrown.
         */
        private int read(boolean log) throws IOException {
            Long timestamp = null;
            long sleepInterval = 0;
            while (true) {
                if (available() > 0) {
                    final int b = wrapped.read();
                    if(log && logger != null && b >= 0)
                        logger.log((byte) b, true);
                    return b;
                } else {
                    if (timestamp == null) {
                        timestamp = System.currentTimeMillis();
                        sleepInterval = Utils.truncate(readTimeout / 10, 1L, 500L).longValue();
                    }
                    if (System.currentTimeMillis() - timestamp < readTimeout) {
                        try {
                            Thread.sleep(sleepInterval);
                        } catch (InterruptedException e) {
                            // Restores the interrupt flag before turning the interruption into an
                            // I/O exception, so code further up can still see it.
                            Thread.currentThread().interrupt();
                            throw new InterruptedIOException();
                        }
                    } else if (readTimeout > 0)
                        throw new TimeoutException();
                }
            }
        }

        /**
         * Consumes up to n bytes through the timed read without logging them; a timeout escapes as
         * TimeoutException rather than ending the skip early.
         */
        @Override
        public long skip(long n) throws IOException {
            long count = 0;
            for (long i = 0; i < n && read(false) >= 0; ++i)
                ++count;
            return count;
        }

        @Override
        public int available() throws IOException {
            return wrapped.available();
        }

        @Override
        public void close() throws IOException {
            wrapped.close();
        }

        /**
         * Reads one timed byte at a time, so it waits for all length bytes, and a timeout throws
         * even when some bytes were already stored. It returns -1 only when the first byte is end
         * of data; otherwise it returns the count read.
         */
        @Override
        public int read(byte[] buffer, int offset, int length) throws IOException {
            int count = 0;
            for(int i = 0; i < length; ++i) {
                final int b = read();
                if(b >= 0) {
                    buffer[i + offset] = (byte) b;
                    ++count;
                } else if (count == 0) {
                    return -1;
                } else
                    break;
            }
            return count;
        }

        @Override
        public int read(byte[] buffer) throws IOException {
            return read(buffer, 0, buffer.length);
        }

        @Override
        public int read() throws IOException {
            return read(true);
        }
    }

    /**
     * Passes writes through unchanged, then reports each written byte to the logger as outgoing.
     */
    static class OutputStreamWrapper extends OutputStream {
        private final OutputStream wrapped;
        private final Connection.Logger logger;

        private OutputStreamWrapper(OutputStream wrapped, Connection.Logger logger) {
            this.wrapped = wrapped;
            this.logger = logger;
        }

        @Override
        public void close() throws IOException {
            wrapped.close();
        }

        @Override
        public void write(byte[] buffer, int offset, int length) throws IOException {
            // Logging comes after the wrapped write returns, so a write that throws logs nothing.
            wrapped.write(buffer, offset, length);
            if(logger != null && buffer.length > 0)
                for(int i = 0; i < length; ++i)
                    logger.log(buffer[i + offset], false);
        }

        @Override
        public void write(byte[] buffer) throws IOException {
            wrapped.write(buffer);
            if(logger != null && buffer.length > 0)
                for(byte b : buffer)
                    logger.log(b, false);
        }

        @Override
        public void write(int b) throws IOException {
            wrapped.write(b);
            if(logger != null && b >= 0)
                logger.log((byte) b, false);
        }

        @Override
        public void flush() throws IOException {
            wrapped.flush();
        }
    }

    /**
     * AES key length in bytes, also used as the length of the IV array.
     */
    static final int ABECS_ENCRYPTION_KEY_SIZE = 16;
    static final IvParameterSpec ABECS_AES_IV = new IvParameterSpec(new byte[ABECS_ENCRYPTION_KEY_SIZE]);
    /**
     * Added to an escaped byte after DC3 on the wire and subtracted on receipt: SYN 22 goes out as
     * DC3 54, ETB 23 as DC3 55, DC3 19 as DC3 51.
     */
    static final int ABECS_DC3_OFFSET = 32;
    static final int ABECS_DC2 = 18;
    static final int ABECS_DC3 = 19;
    static final int ABECS_SYN = 22;
    static final int ABECS_ETB = 23;
    static final int ABECS_CAN = 24;
    static final int ABECS_EOT = 4;
    static final int ABECS_ACK = 6;
    static final int ABECS_NAK = 21;

    /**
     * Quiet time after which purge treats the input as drained.
     */
    static final int PURGE_TIMEOUT_MILLIS = 500;
    /**
     * Wait for an ACK, NAK or EOT reply, and for each byte after a frame's SYN.
     */
    static final int SEND_PACKET_RESPONSE_TIMEOUT_MILLIS = 2000;
    /**
     * Wait for the first SYN of a response while the connection is not locked.
     */
    static final int READ_PACKET_TIMEOUT_MILLIS = 10000;

    /**
     * Number of frames sent or received per call before NAKs make the call give up.
     */
    static final int MAX_NAK_ATTEMPTS = 3;
    static final int MAX_CAN_ATTEMPTS = 3;

    Map<String, Object> attributes = new HashMap<>();

    private final Connection.Logger logger;

    /**
     * init() wraps the subclass's getInputStream() result together with this connection's logger.
     */
    private final Utils.Lazy<InputStreamWrapper> inputStreamLazy = new Utils.Lazy<InputStreamWrapper>() {
        @Override
        protected InputStreamWrapper init() {
            return new InputStreamWrapper(getInputStream(), logger);
        }
    };

    private final Utils.Lazy<OutputStreamWrapper> outputStreamLazy = new Utils.Lazy<OutputStreamWrapper>() {
        @Override
        protected OutputStreamWrapper init() {
            return new OutputStreamWrapper(getOutputStream(), logger);
        }
    };

    /**
     * Non-null exactly when packet encryption is on; isSecure tests only this field.
     */
    private SecretKey encryptionKey = null;
    /**
     * Set by lock() or by a non-null setLockCmd, and cleared by release(). lockCmd records which
     * blocking command holds the lock, if any.
     */
    private boolean locked = false;
    private Command lockCmd = null;

    /**
     * Creates a Connection object without a logger.
     */
    public Connection() {
        this(null);
    }

    /**
     * Creates a Connection object with logger.
     *
     * @param logger the logger to use
     */
    public Connection(Connection.Logger logger) {
        this.logger = logger;
    }

    /**
     * Gets the connection's binary input stream.
     *
     * @return the InputStream to use
     */
    protected abstract InputStream getInputStream();

    /**
     * Gets the connection's binary output stream.
     *
     * @return the OutputStream to use
     */
    protected abstract OutputStream getOutputStream();

    /**
     * Sets the timeout on the input wrapper that all read paths use, so it holds for every later
     * read until changed. purge, sendCAN, sendPacket and readPacket each set it before reading.
     */
    final void setReadTimeout(int millis) {
        inputStreamLazy.get().setReadTimeout(millis);
    }

    /**
     * Closes the connection.
     *
     * @throws IOException if an I/O error occurs
     */
    @Override
    public abstract void close() throws IOException;

    /**
     * Checks if the connection is closed.
     *
     * @return {@code true} if the connection is closed, {@code false} otherwise
     * @throws IOException if an I/O error occurs
     */
    public abstract boolean isClosed() throws IOException;

    /**
     * Returns clrdata itself when no key is set. Otherwise it builds a two-byte length, the CRC16
     * of the data and the data, pads them with zeros and encrypts them with AES-CBC without
     * padding. A DC2 byte is put in front of the result. The read position of clrdata is restored
     * after copying.
     */
    final AbecsBuffer encryptCLRDATA(final AbecsBuffer clrdata) {
        if(!isSecure())
            return clrdata;

        Buffer.State state = clrdata.mark();
        final byte[] clearData = clrdata.readBytes();
        clrdata.reset(state);

        // The cipher reads directly from this array, up to the byte count that tmpPacket reports.
        byte[] tmpPacketStorage = new byte[2049];
        AbecsBuffer tmpPacket = new AbecsBuffer(tmpPacketStorage, true);
        tmpPacket.writeX(2, clearData.length);
        tmpPacket.writeX(2, new CRC16(clearData).get());
        tmpPacket.write(clearData);
        // The four counts the two-byte length and CRC fields. Padding always adds 1 to 16 zeros:
        // 10 data bytes make 14, padded with 2 to reach 16. 12 data bytes make exactly 16 and
        // still get 16 zeros, reaching 32.
        final int packetSize = clearData.length + 4;
        final int packetReqSize = packetSize + (16 - (packetSize % 16));
        final int fillerSize = packetReqSize - packetSize;
        for(int i = 0; i < fillerSize; i++)
            tmpPacket.write((byte) 0);

        try {
            // NoPadding works here because the block was already padded to a multiple of 16 by
            // hand.
            Cipher aesCipher = Cipher.getInstance("AES/CBC/NoPadding");
            aesCipher.init(Cipher.ENCRYPT_MODE, encryptionKey, ABECS_AES_IV);
            AbecsBuffer encryptedPacket = new AbecsBuffer();
            encryptedPacket.write((byte) ABECS_DC2);
            encryptedPacket.write(aesCipher.doFinal(tmpPacketStorage, 0, tmpPacket.availableRead()));
            return encryptedPacket;
        } catch (NoSuchAlgorithmException |
                NoSuchPaddingException |
                InvalidKeyException |
                IllegalBlockSizeException |
                BadPaddingException |
                InvalidAlgorithmParameterException e) {
            // Wrapped in an unchecked exception, so the method declares none of these checked
            // exceptions.
            throw new RuntimeException(e);
        }
    }

    /**
     * Undoes encryptCLRDATA. It expects DC2 followed by whole 16-byte blocks, so 1 + 16k bytes,
     * such as 33. It decrypts the blocks, reads the length and CRC16, and returns only the data
     * after checking its CRC. When no key is set, pktdata comes back unchanged.
     */
    final AbecsBuffer decryptPKTDATA(AbecsBuffer pktdata) {
        if (!isSecure())
            return pktdata;
        if (((pktdata.availableRead() - 1) % 16) != 0)
            throw new ProtocolException("Invalid packet size");

        // Marks the start so that both the DC2 failure path and the copy can rewind, leaving the
        // caller's buffer unconsumed.
        Buffer.State state = pktdata.mark();
        if ((pktdata.readByte() & 0xff) != ABECS_DC2) {
            pktdata.reset(state);
            throw new ProtocolException("Missing DC2");
        }

        try {
            final byte[] encryptedData = pktdata.readBytes();
            pktdata.reset(state);
            Cipher aesCipher = Cipher.getInstance("AES/CBC/NoPadding");
            aesCipher.init(Cipher.DECRYPT_MODE, encryptionKey, ABECS_AES_IV);
            AbecsBuffer tmpPacket = new AbecsBuffer(aesCipher.doFinal(encryptedData), false);

            // Decrypted layout: two-byte data length, two-byte CRC16, the data, then zero filler,
            // which is ignored.
            final int dataLen = tmpPacket.readX(2).intValue();
            final short dataCRC = tmpPacket.readX(2).shortValue();
            final byte[] data = tmpPacket.readBytes(dataLen);
            if (dataCRC != new CRC16(data).get())
                throw new ProtocolException("Invalid DATACRC");
            return new AbecsBuffer(data, false);
        } catch (NoSuchAlgorithmException |
                NoSuchPaddingException |
                InvalidKeyException |
                IllegalBlockSizeException |
                BadPaddingException |
                InvalidAlgorithmParameterException e) {
            throw new RuntimeException(e);
        } catch (RuntimeException ex) {
            throw new ProtocolException(ex);
        }
    }

    /**
     * Purge connection buffer.
     *
     * @throws IOException if an I/O error occurs
     */
    public final synchronized void purge() throws IOException {
        // Reads and discards bytes until none arrives for 500 ms. The read timeout stays at that
        // value afterwards.
        setReadTimeout(PURGE_TIMEOUT_MILLIS);
        final InputStream is = inputStreamLazy.get();
        try {
            while (true)
                is.read();
        } catch (TimeoutException e) {
            // No more pending data
        }
    }

    /**
     * Checks if the connection is secure (has packet encryption).
     *
     * @return {@code true} if the connection is secure, {@code false} otherwise
     */
    public final synchronized boolean isSecure() {
        return encryptionKey != null;
    }

    /**
     * Sets an encryption key to encrypt packet data.
     * <p>A {@code null} value resets the encryption key making the connection insecure.</p>
     *
     * @param key AES key.
     */
    public final synchronized void setSecure(byte[] key) {
        // Any non-null key must be exactly 16 bytes; null turns encryption off.
        if (key != null && key.length != ABECS_ENCRYPTION_KEY_SIZE)
            throw new ProtocolException("Invalid key size: %d", key.length);
        encryptionKey = (key == null || key.length == 0) ? null : new SecretKeySpec(key, "AES");
    }

    final synchronized Command getLockCmd() {
        return lockCmd;
    }

    /**
     * Only a blocking command may hold the lock. Passing null clears both the flag and the
     * command.
     */
    final synchronized void setLockCmd(Command cmd) {
        if (cmd != null && !cmd.isBlocking())
            throw new IllegalArgumentException(String.format("%s is not a blocking command", cmd.getId()));
        this.locked = cmd != null;
        this.lockCmd = cmd;
    }

    /**
     * Checks if the connection is mutually exclusive locked.
     *
     * @return {@code true} if the connection is locked, {@code false} otherwise
     * @see #lock()
     * @see #release()
     */
    public final synchronized boolean isLocked() {
        return locked;
    }

    /**
     * Locks the connection for mutually exclusive access.
     *
     * @throws IllegalStateException if the connection is already locked
     * @see #isLocked()
     * @see #release()
     */
    public final synchronized void lock() throws IllegalStateException {
        // lock() sets only the flag, so the message names a command only when setLockCmd took the
        // lock.
        if (isLocked())
            throw new IllegalStateException(String.format("Connection is already locked%s", lockCmd != null ? String.format(" (%s)", lockCmd.getId()) : ""));
        this.locked = true;
    }

    /**
     * Releases/Unlocks the connection.
     *
     * @return {@code true} if the connection was locked before calling this method, {@code false} otherwise
     * @see #isLocked()
     * @see #lock()
     */
    public final synchronized boolean release() {
        // Returns false and changes nothing when the connection is not locked.
        if (!locked)
            return false;
        this.locked = false;
        this.lockCmd = null;
        return true;
    }

    /**
     * Sends a CAN (cancel) message.
     *
     * @throws IOException If an I/O error occurrs.
     */
    public final synchronized void sendCAN() throws IOException {
        boolean success = false;
        OutputStream os = outputStreamLazy.get();
        InputStream is = inputStreamLazy.get();
        setReadTimeout(SEND_PACKET_RESPONSE_TIMEOUT_MILLIS);
        // Up to three attempts, each writing CAN and reading one reply byte within the current
        // timeout.
        for (int i = 0; !success && i < MAX_CAN_ATTEMPTS; i++) {
            os.write(ABECS_CAN);
            os.flush();
            try {
                final int b = is.read();
                // EOT confirms the cancel and drops any lock. Any other byte is discarded along
                // with the rest of the input by purge, which also leaves 500 ms as the wait for
                // the next attempt's reply.
                if (b == ABECS_EOT) {
                    release();
                    success = true;
                } else
                    purge();
            } catch (TimeoutException e) {
                // No answer, try again
            }
        }
        if (!success)
            throw new IOException("EOT not received");
    }

    /**
     * Sends a packet with request data.
     *
     * @param clrdata Data to be sent.
     * @throws IOException if an I/O error occurs
     */
    public final synchronized void sendPacket(AbecsBuffer clrdata) throws IllegalStateException, IOException {
        // A locked connection accepts no new request until release() or a successful sendCAN
        // clears the lock.
        if (isLocked())
            throw new IllegalStateException(String.format("Connection is locked%s", lockCmd != null ? String.format(" (%s)", lockCmd.getId()) : ""));

        // From here on, clrdata is the DC2-prefixed ciphertext, and that is what gets escaped and
        // checksummed.
        if (isSecure())
            clrdata = encryptCLRDATA(clrdata);

        // Copies the bytes without consuming them; the mark and reset keep the caller's read
        // position.
        Buffer.State state = clrdata.mark();
        final byte[] pktdata = clrdata.readBytes();
        clrdata.reset(state);

        OutputStream os = outputStreamLazy.get();
        InputStream is = inputStreamLazy.get();
        setReadTimeout(SEND_PACKET_RESPONSE_TIMEOUT_MILLIS);

        boolean accepted = false;
        for (int i = 0; !accepted && i < MAX_NAK_ATTEMPTS; i++) {
            os.write(ABECS_SYN);
            // Escapes each SYN, ETB or DC3 data byte as DC3 followed by the byte plus 32, so those
            // values appear on the wire only as markers. For example, 0x17 is sent as 0x13 0x37.
            for (int j = 0; j < pktdata.length; j++) {
                final int b = pktdata[j] & 0xff;
                switch (b) {
                    case ABECS_SYN:
                    case ABECS_ETB:
                    case ABECS_DC3:
                        os.write(ABECS_DC3);
                        os.write(b + ABECS_DC3_OFFSET);
                        break;
                    default:
                        os.write(b);
                }
            }
            os.write(ABECS_ETB);
            // The CRC16 covers the unescaped data followed by ETB, excluding SYN and escape bytes,
            // and is sent high byte first.
            os.write(ByteBuffer.allocate(2).order(ByteOrder.BIG_ENDIAN).putShort(new CRC16(pktdata).update((byte) ABECS_ETB)).array());
            os.flush();

            // A TimeoutException here is not caught and leaves sendPacket. End of stream (-1)
            // falls to the unknown-response case.
            final int response = is.read();
            switch (response) {
                case ABECS_ACK:
                    accepted = true;
                    break;
                // NAK resends the whole frame; after three NAKs the loop ends without acceptance.
                case ABECS_NAK:
                    break;
                default:
                    throw new ProtocolException("Unknown packet response: 0x%02X", response);
            }
        }

        if (!accepted)
            throw new IOException("Packet was rejected");
    }

    /**
     * Reads a response packet.
     *
     * @return Response data from the received packet.
     * @throws IOException      if an I/O error occurs
     * @throws TimeoutException if a read timeout occurs
     */
    public final synchronized AbecsBuffer readPacket() throws IOException, TimeoutException {
        // encrypted becomes true once a frame's first data byte is DC2, and decides whether the
        // result goes through decryptPKTDATA.
        boolean synRead, encryptedChecked, encrypted = false;

        // A locked connection waits 2000 ms for the reply's SYN, an unlocked one 10000 ms.
        int readPacketTimeout = isLocked() ? SEND_PACKET_RESPONSE_TIMEOUT_MILLIS : READ_PACKET_TIMEOUT_MILLIS;
        InputStream is = inputStreamLazy.get();
        OutputStream os = outputStreamLazy.get();
        AbecsBuffer pktdata = new AbecsBuffer();
        int attempts;
        for (attempts = 0; attempts < MAX_NAK_ATTEMPTS; attempts++) {
            synRead = false;
            try {
                setReadTimeout(readPacketTimeout);
                encryptedChecked = false;

                int b = is.read();
                // -1 before any frame means the stream has ended.
                if (b == -1)
                    throw new IOException("Port is not open");
                if (b != ABECS_SYN)
                    throw new ProtocolException("Expected SYN, read 0x%02X", b);
                synRead = true;
                // After SYN, each byte must arrive within the shorter per-byte timeout; a stall
                // turns into a NAK instead of an exception.
                setReadTimeout(SEND_PACKET_RESPONSE_TIMEOUT_MILLIS);
                while ((b = is.read()) != ABECS_ETB) {
                    if (!encryptedChecked) {
                        encryptedChecked = true;
                        // A leading DC2 marks an encrypted frame and stays in pktdata because
                        // decryptPKTDATA checks for it.
                        if (b == ABECS_DC2) {
                            encrypted = true;
                            pktdata.write((byte) b);
                            continue;
                        }
                    }
                    // Undoes the sender's escaping: DC3 followed by 54 yields 22.
                    if (b == ABECS_DC3)
                        b = is.read() - ABECS_DC3_OFFSET;
                    pktdata.write((byte) b);
                }

                final byte[] crcData = new byte[2];
                crcData[0] = (byte) is.read();
                crcData[1] = (byte) is.read();
                final short crc = ByteBuffer.wrap(crcData).order(ByteOrder.BIG_ENDIAN).getShort();
                // Recomputes the CRC the same way sendPacket builds it, over the unescaped bytes
                // plus ETB. The mark and reset keep pktdata readable for the caller.
                final CRC16 expectedCRC = new CRC16();
                final Buffer.State state = pktdata.mark();
                expectedCRC.update(pktdata.readBytes());
                pktdata.reset(state);
                expectedCRC.update((byte) ABECS_ETB);

                // A match leaves attempts below three, which the check after the loop reads as
                // success.
                if (crc == expectedCRC.get())
                    break;

                // On a bad CRC, the rest of the input is drained, the partial data is dropped and
                // a NAK asks for a resend.
                purge();
                pktdata.clear();
                os.write(ABECS_NAK);
                os.flush();
            } catch (TimeoutException ex) {
                // A timeout before SYN means no response came and goes to the caller; after SYN it
                // counts as a damaged frame.
                if (!synRead)
                    throw ex;
                purge();
                pktdata.clear();
                os.write(ABECS_NAK);
                os.flush();
            }
        }
        // Reached with attempts below three only through the break on a matching CRC.
        if (attempts < MAX_NAK_ATTEMPTS) {
            if (encrypted)
                return decryptPKTDATA(pktdata);
            return pktdata;
        }

        // Drains leftover input before reporting that every attempt failed.
        purge();
        throw new IOException(String.format("Response was rejected %d time(s)", MAX_NAK_ATTEMPTS));
    }
}
