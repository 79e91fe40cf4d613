package br.com.alvonia.gpinpad.api.lite;

import br.com.alvonia.gpinpad.ProtocolException;
import br.com.alvonia.gpinpad.TimeoutException;
import br.com.alvonia.gpinpad.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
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

public abstract class Connection implements AutoCloseable {
    /**
     * Size of the AES key and of the cipher block, in bytes.
     */
    static final int ABECS_ENCRYPTION_KEY_SIZE = 16;
	private final Logger logger;
    /**
     * One all-zero block. Encryption and decryption must use the same IV.
     */
    static final IvParameterSpec ABECS_AES_IV = new IvParameterSpec(new byte[ABECS_ENCRYPTION_KEY_SIZE]);
    static final int ABECS_DC3_OFFSET = 32;
    static final int ABECS_DC2  = 18;
    static final int ABECS_DC3  = 19;
    static final int ABECS_SYN  = 22;
    static final int ABECS_ETB  = 23;
    static final int ABECS_CAN  = 24;
    static final int ABECS_EOT  = 4;
    static final int ABECS_ACK  = 6;
    static final int ABECS_NAK  = 21;
    
    static final int ALVONIA_NULL = 0x00;
	static final int ALVONIA_SOH = 0x01;
    static final int ALVONIA_STX = 0x02;
    static final int ALVONIA_ETX = 0x03;
    static final int ALVONIA_EOT = 0x04;
    static final int ALVONIA_ACK = 0x06;
    static final int ALVONIA_NAK = 0x15;
    static final int ALVONIA_ETB = 0x17;
    static final int ALVONIA_CAN = 0x18;
    
	/**
	 * Timeouts used by purge, by ACK/NAK/EOT responses and by packet bodies.
	 */
	static final int PURGE_TIMEOUT_MILLIS = 500; 
	static final int SEND_PACKET_RESPONSE_TIMEOUT_MILLIS = 2000; 
	static final int READ_PACKET_TIMEOUT_MILLIS = 10000; 
    static final int MAX_NAK_ATTEMPTS = 3;
    static final int MAX_CAN_ATTEMPTS = 3;
    
    /**
     * A map of extra attributes.
     * <p>
     * This attributes can be used by subclasses to define custom behaviour
     * for the default connections.
     */
    Map<String, Object> attributes = new HashMap<String, Object>();
    
    
    /**
     * Receives every byte sent or received through the wrapped streams, one call per byte.
     */
    public static interface Logger {
        /**
         * Log info.
         * 
         * @param b byte.
         * @param received Whether the byte was received or sent.
         */
        public void log(byte b, boolean received);
    }
        
    /**
     * Wrapper for the input stream.
     * <p>
     * This wrapper adds logging and support for timeouts to the connection.
     */
    static class InputStreamWrapper extends InputStream {
        private final InputStream wrapped;
        private final Logger logger;
        private long readTimeout = 0L;
        
        private InputStreamWrapper(InputStream wrapped, Logger logger) {
            this.wrapped = wrapped;
            this.logger = logger;
        }
        
        /**
         * Set the read timeout.
         * 
         * @param millis Timeout in milliseconds.
         */
        private void setReadTimeout(long millis) {
            if (millis < 0) {
                throw new IllegalArgumentException(
                    "Invalid timeout: " + millis);
            }
            this.readTimeout = millis;
        }

        private int read(boolean log) throws IOException {
            Long timestamp = null;
            long sleepInterval = 0L;
            int b;
            for (;;) {
                if (available() > 0) {
                    b = wrapped.read();
                    if (log && logger != null && b >= 0) {
                        logger.log((byte)b, true);
                    }
                    return b;
                }
                // The start time is taken once, at the first empty poll, so the timeout covers the
                // whole wait and not each sleep. The poll interval comes from a tenth of the
                // timeout, passed to Utils.truncate with bounds 1 and 500.
                if (timestamp == null) {
                    timestamp = System.currentTimeMillis();
                    sleepInterval = Utils.truncate(
                        readTimeout / 10L, 1L, 500L).longValue();
                }
                // With a zero timeout this branch and the throw below are both skipped. The loop
                // then polls available() without sleeping until data arrives.
                if (System.currentTimeMillis() - timestamp < this.readTimeout) { 
                    try {
                        Thread.sleep(sleepInterval);
                    }
                    catch (InterruptedException e) {
                        // Restores the interrupt flag before reporting the interruption as an I/O
                        // error.
                        Thread.currentThread().interrupt();
                        throw new InterruptedIOException();
                    }
                    continue;
                }
                if (this.readTimeout > 0) {
                    throw new TimeoutException();
                }
            }
        }
        
        @Override
        public long skip(long n) throws IOException {
            long count = 0;
            for (long l=0;l < n;l++) {
                // Skipped bytes are read one at a time without logging, and the read timeout still
                // applies.
                if (this.read(false) < 0) {
                    break;
                }
                count++;
            }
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

        @Override
        public int read(byte[] bytes, int off, int len) throws IOException {
            int readCount = 0;
            for (int i=0;i < len;i++) {
                int b = this.read();
                if (b < 0) {
                    // -1 is returned only when the stream ends before the first byte. A later end
                    // returns the count read so far.
                    if (readCount == 0) {
                        return -1;
                    }
                    break;
                }
                bytes[i + off] = (byte)b;
                readCount++;
            }
            return readCount;
        }

        @Override
        public int read(byte[] bytes) throws IOException {
            return read(bytes, 0, bytes.length);
        }

        @Override
        public int read() throws IOException {
            return this.read(true);
        }
    }
    
    /**
     * Wrapper for the output stream.
     * <p>
     * This wrapper adds logging to the connection.
     */
    static class OutputStreamWrapper extends OutputStream {
        private final OutputStream wrapped;
        private final Logger logger;
        
        /**
         * Constructor.
         * 
         * @param wrapped Wrapped stream.
         * @param logger Log handler.
         */
        private OutputStreamWrapper(OutputStream wrapped, Logger logger) {
            this.wrapped = wrapped;
            this.logger = logger;
        }

        @Override
        public void close() throws IOException {
            wrapped.close();
        }

        @Override
        public void write(byte[] bytes, int off, int len) throws IOException {
            wrapped.write(bytes, off, len);
            // Logs only the slice that was written.
            if (logger != null && bytes.length > 0) {
                for (int i=0;i < len;i++) {
                    logger.log(bytes[i + off], false);
                }
            }
        }

        @Override
        public void write(byte[] bytes) throws IOException {
            wrapped.write(bytes);
            if (logger != null && bytes.length > 0) { 
                for (byte b : bytes) {
                    logger.log(b, false);
                }
            }
        }

        @Override
        public void write(int i) throws IOException {
            wrapped.write(i);
            // The byte logged is the low 8 bits of i, matching what OutputStream.write sends.
            if (logger != null && i >= 0) {
                logger.log((byte)i, false);
            }
        }

        @Override
        public void flush() throws IOException {
            wrapped.flush();
        }
    }
    
    /**
     * Input stream.
     */
    private final Utils.Lazy<InputStreamWrapper> inputStreamLazy = new Utils.Lazy<InputStreamWrapper>() {
        @Override
        protected InputStreamWrapper init() {
            return new InputStreamWrapper(Connection.this.getInputStream(), Connection.this.logger);
        }
    };
    
    /**
     * Output stream.
     */
    private final Utils.Lazy<OutputStreamWrapper> outputStreamLazy = new Utils.Lazy<OutputStreamWrapper>() {
        @Override
        protected OutputStreamWrapper init() {
            return new OutputStreamWrapper(Connection.this.getOutputStream(), Connection.this.logger);
        }
    };
    
    /**
     * Encryption key.
     * <p>
     * If this field is set to a non-null value, the encryption is enabled.
     */
    private SecretKey encryptionKey = null;
    
    /**
     * Lock flag.
     */
    private boolean locked = false;
    
    /**
     * Lock command.
     * <p>
     * The command that locked the connection;
     */
    private Command lockCmd = null;

    /**
     * Constructor.
     */
    public Connection() {
        this(null);
    }

    /**
     * Constructor.
     * 
     * @param logger Log handler.
     */
    public Connection(Logger logger) {
        super();
        this.logger = logger;
    }

    /**
     * Returns the input stream.
     * 
     * @return Input stream.
     */
    protected abstract InputStream getInputStream();

    /**
     * Returns the output stream.
     * 
     * @return Output stream.
     */
    protected abstract OutputStream getOutputStream();

    /**
     * Sets the read timeout.
     * 
     * @param millis Timeout in milliseconds.
     */
    final void setReadTimeout(int millis) {
        // Creates the input wrapper on first use, so getInputStream() is called lazily.
        inputStreamLazy.get().setReadTimeout(millis);
    }

    /**
     * Encrypts a CLRDATA packet.
     *  
     * @param clrdata CLRDATA packet.
     * @return PKTDATA packet.
     */
    final AbecsBuffer encryptCLRDATA(AbecsBuffer clrdata) {
        if (!isSecure()) {
            return clrdata;
        }
        
        // Mark the clrdata packet
        Buffer.State state = clrdata.mark();
        byte[] clearData = clrdata.readBytes();
        clrdata.reset(state);
        
        // Create the bytes to encrypt
        byte[] tmpPacketStorage = new byte[2049];
        AbecsBuffer tmpPacket = new AbecsBuffer(tmpPacketStorage, true);
        
        // Write on bytes to encrypt
        tmpPacket.writeX(2, clearData.length);
        
        // Write the CRC
        tmpPacket.writeX(2, new CRC16(clearData).get());
        
        // Write the clear data
        tmpPacket.write(clearData);
        
        // Write the filler to complete the block size of 16 bytes
        int packetSize = clearData.length + 4;
        // Rounds the 4-byte header plus data up to the next 16-byte boundary. A size that is
        // already a multiple of 16 still gets a full extra block: 10 data bytes give 14 → 16 (2
        // filler bytes), and 12 data bytes give 16 → 32 (16 filler bytes).
        int packetReqSize = packetSize + (ABECS_ENCRYPTION_KEY_SIZE - (packetSize % ABECS_ENCRYPTION_KEY_SIZE));
        int fillerSize = packetReqSize - packetSize;
        for (int i=0;i < fillerSize;i++) {
            tmpPacket.write((byte)0x00);
        }
        try {
            // Get the Cipher object
            Cipher aesCipher = Cipher.getInstance("AES/CBC/NoPadding");
            aesCipher.init(Cipher.ENCRYPT_MODE, encryptionKey, ABECS_AES_IV);
            
            // Encrypt bytes
            AbecsBuffer encryptedPacket = new AbecsBuffer();
            
            // Write the "DC2" at the first position of the packet as defined in the protocol 
            encryptedPacket.write((byte)ABECS_DC2);
            
            // Write the encrypted bytes
            encryptedPacket.write(aesCipher.doFinal(tmpPacketStorage, 0, tmpPacket.availableRead()));
            return encryptedPacket;
        }
        catch (NoSuchAlgorithmException|NoSuchPaddingException|InvalidKeyException|
               IllegalBlockSizeException|BadPaddingException|InvalidAlgorithmParameterException e) {
            throw new RuntimeException(e);
        }
    }
    
    /**
     * Decrypts a PKTDATA packet.
     *  
     * @param pktdata PKTDATA encrypted packet.
     * @return CLRDATA packet.
     */
    final AbecsBuffer decryptPKTDATA(AbecsBuffer pktdata) {
        if (!isSecure()) {
            return pktdata;
        }
        // Everything after the DC2 byte must be whole 16-byte cipher blocks, so 33 bytes pass (1 +
        // 32) and 32 bytes fail. An empty buffer fails too, since -1 % 16 is -1.
        if ((pktdata.availableRead() - 1) % ABECS_ENCRYPTION_KEY_SIZE != 0) {
            throw new ProtocolException("Invalid packet size");  
        }
        // Mark the pktdata packet
        Buffer.State state = pktdata.mark();
        
        // Make sure that the first byte is DC2
        if ((pktdata.readByte() & 0xFF) != ABECS_DC2) {
            pktdata.reset(state);
            throw new ProtocolException("Missing DC2");
        }
        try {
            // Read the packet to decrypt
            byte[] encryptedData = pktdata.readBytes();
            // Rewinds to before DC2 so the caller's read position ends up unchanged.
            pktdata.reset(state);
            
            // Get the Cipher object
            Cipher aesCipher = Cipher.getInstance("AES/CBC/NoPadding");
            aesCipher.init(Cipher.DECRYPT_MODE, encryptionKey, ABECS_AES_IV);
            AbecsBuffer tmpPacket = new AbecsBuffer(aesCipher.doFinal(encryptedData), false);

            // The decrypted layout mirrors encryptCLRDATA: a 2-byte length, a 2-byte CRC16 of the
            // data, the data, then filler that is ignored.
            int dataLen = tmpPacket.readX(2).intValue();
            short dataCRC = tmpPacket.readX(2).shortValue();
            byte[] data = tmpPacket.readBytes(dataLen);
            if (dataCRC != new CRC16(data).get()) {
                throw new ProtocolException("Invalid DATACRC");
            }
            return new AbecsBuffer(data, false);
        }
        catch (NoSuchAlgorithmException|NoSuchPaddingException|InvalidKeyException|
            IllegalBlockSizeException|BadPaddingException|InvalidAlgorithmParameterException e) {
            throw new RuntimeException(e);
        }
        catch (RuntimeException ex) {
            // This clause does not catch the RuntimeException thrown by the crypto clause above,
            // because catch clauses of one try never cover each other.
            throw new ProtocolException(ex);
        }
    }
    
    /**
     * Purge the communication line.
     * <p>
     * Discards all bytes received from the PED until a read times out.
     * 
     * @throws IOException As thrown by the implementation. 
     */
    public final synchronized void purge() throws IOException {
        // Reads until a read times out, which is the only normal exit. The read timeout is left at
        // PURGE_TIMEOUT_MILLIS.
        setReadTimeout(Connection.PURGE_TIMEOUT_MILLIS);
        InputStream is = inputStreamLazy.get();
        try {
            while (true) {
                is.read();
            }
        }
        catch (TimeoutException e) {
            return;
        }
    }
    
    /**
     * Returns whether the communication is secure.
     * <p>
     * If the communication is secure, packets are automatically encrypted 
     * before to be sent and decrypted after to be received.
     * 
     * @return {@code true} if the connection is secure or {@code false}
     * otherwise.
     */
    public final synchronized boolean isSecure() {
        return this.encryptionKey != null;
    }
    
    /**
     * Sets the security key.
     * <p>
     * If the key is non-null and not empty, packets are automatically encrypted 
     * before to be sent and decrypted after to be received.
     *  
     * @param key Key to be used for data encryption.
     */
    public final synchronized void setSecure(byte[] key) {
        // Only null disables encryption. Any non-null key must be exactly 16 bytes.
        if (key != null && key.length != ABECS_ENCRYPTION_KEY_SIZE) {
            throw new ProtocolException(
                "Invalid key size: %d", key.length);
        }
        this.encryptionKey = key == null || key.length == 0 ? null : 
            new SecretKeySpec(key, "AES");
    }
     
    /**
     * Returns the lock command.
     * 
     * @return Lock command
     */
    final synchronized Command getLockCmd() {
        return this.lockCmd;
    }
    
    /**
     * Sets the lock command.
     * 
     * @param cmd Blocking command to lock with or {@code null} if the connection
     * should remain unlocked if possible.
     */
    final synchronized void setLockCmd(Command cmd) {
        // Only blocking commands may lock. null unlocks and clears the stored command.
        if (cmd != null && !cmd.isBlocking()) {
            throw new IllegalArgumentException(
                String.format("%s is not a blocking command", cmd.getId()));
        }
        this.locked = cmd != null;
        this.lockCmd= cmd;
    }
     
    /**
     * Checks whether the connection is locked.
     * 
     * @return {@code true} if the connection is locked and {@code false}
     * otherwise.
     */
    public final synchronized boolean isLocked() {
        return this.locked;
    }
    
    /**
     * Locks the connection.
     * 
     * @throws IllegalStateException if the connection is already locked.
     */
    public final synchronized void lock() throws IllegalStateException {
        if (isLocked()) {
            throw new IllegalStateException(
                String.format("Connection is already locked%s", 
                    this.lockCmd != null ?
                        String.format(" (%s)", this.lockCmd.getId()) : ""));
        }
        // Locks without a command, so lockCmd stays as it was.
        this.locked = true;
    }
    
    /**
     * Releases the connection.
     * 
     * @return {@code true} if the connection was successfully released or
     * {@code false} if the connection was already released.
     */
    public final synchronized boolean release() {
        if (!this.locked) {
            return false;
        }
        // Clears both the flag and the command, so the next lock starts without a command.
        this.locked = false;
        this.lockCmd = null;
        return true;
    }
    
    /**
     * Sends CAN and waits for EOT response.
     * 
     * @throws IOException As thrown by the implementation. 
     */
    public final synchronized void sendCAN() throws IOException {
        boolean success = false;
        
        // Get the output stream
        OutputStream os = outputStreamLazy.get();

        // Get the input stream
        InputStream is = inputStreamLazy.get();
        
        setReadTimeout(Connection.SEND_PACKET_RESPONSE_TIMEOUT_MILLIS);
        // Up to MAX_CAN_ATTEMPTS CAN bytes are sent. EOT releases the lock, any other byte purges
        // and retries, and a timeout just retries. The timeout is set only once, so after a purge
        // the remaining attempts wait PURGE_TIMEOUT_MILLIS.
        for (int i=0;!success && i < Connection.MAX_CAN_ATTEMPTS;i++) {
            // Send CAN
            os.write(Connection.ABECS_CAN);
            os.flush();
            
            try {
                int b = is.read(); 
                if (b == Connection.ABECS_EOT) {
                    this.release();
                    success = true; 
                }
                else {
                    purge();
                }
            }
            catch (TimeoutException e) {
            }
        }
        if (!success) {
            throw new IOException("EOT not received");
        }
    }

    /**
     * Sends a {@code PKTDATA} packet.
     * 
     * @param clrdata Binary packet to send.
     * @throws IllegalStateException if the connection is locked. 
     * @throws IOException if the packet is not accepted by PED.
     */
    public final synchronized void sendPacket(AbecsBuffer clrdata) throws IllegalStateException, IOException {
        byte cks = 0;
        // Make sure that the connection is not locked
        if (isLocked()) {
            throw new IllegalStateException(
                String.format("Connection is locked%s", 
                    this.lockCmd != null ?
                        String.format(" (%s)", this.lockCmd.getId()) : ""));
        }
        // If the connection is encrypted encrypt the packet before to send it
        if (isSecure()) {
            clrdata = encryptCLRDATA(clrdata);
        }
        // Mark the clrdata packet
        Buffer.State state = clrdata.mark();
        byte[] pktdata = clrdata.readBytes();
        clrdata.reset(state);
        
        // Get output stream
        OutputStream os = outputStreamLazy.get();
        
        // Get input stream
        InputStream is = inputStreamLazy.get();
        
        setReadTimeout(Connection.SEND_PACKET_RESPONSE_TIMEOUT_MILLIS);
        
        boolean accepted = false;
        for (int i=0;!accepted && i < Connection.MAX_NAK_ATTEMPTS;i++) {
            // Frame is STX, payload, ETX, then one check byte. The check byte is the XOR of STX,
            // every payload byte and ETX: STX 0x02, payload 0x41 and ETX 0x03 give 0x40.
            os.write(ALVONIA_STX);
            cks = ALVONIA_STX;
            for (int j=0;j < pktdata.length;j++) {
                int b = pktdata[j] &0xFF;
                os.write(b);
                cks ^= b;
            }
            os.write(ALVONIA_ETX);
            cks ^= ALVONIA_ETX;
            os.write(cks);
            os.flush();
            
            // A TimeoutException here is not caught and leaves the method. NAK retransmits the
            // whole frame, and any other byte aborts without retrying.
            int response = is.read();
            System.out.println("Response "+response);
            switch (response) {
                case ALVONIA_ACK:
                    System.out.println("ALVONIA_ACK ");
                    accepted = true;
                    break;
                case ALVONIA_NAK:
                    System.out.println("ALVONIA_NAK ");
                    // Do nothing
                    break;
                default:
                    throw new ProtocolException(
                        "Unknown packet response: 0x%02X", response);
            }
        }
        if (!accepted) {
            throw new IOException("Packet was rejected");
        }
    }
    
    /**
     * Reads a packet (PKTDATA).
     * 
     * @return Packet data.
     * @throws IOException if an error occurs while reading the packet.
     * @throws TimeoutException if the packet is not received within the
     * specified timeout time.
     */
    public final synchronized AbecsBuffer readPacket() throws IOException, TimeoutException {
       boolean encrypted = false;        
       int cks = 0;
       int readPacketTimeout = Connection.SEND_PACKET_RESPONSE_TIMEOUT_MILLIS;
       
       // Get input stream
       InputStream is = inputStreamLazy.get();
        
       // Get output stream
       OutputStream os = outputStreamLazy.get();

       // This is the buffer where the packet will eventually be stored
       AbecsBuffer pktdata = new AbecsBuffer();
       boolean received = false;
       for (int attempts = 0;attempts < Connection.MAX_NAK_ATTEMPTS;attempts++) {
           boolean synRead = false;
           try {
               // The wait for STX uses a long timeout and is set again on every attempt, because a
               // purge after a failure leaves the timeout at PURGE_TIMEOUT_MILLIS.
               setReadTimeout(100000);
               
               boolean encryptedChecked = false;
               int b = is.read();
               System.out.println("B = " + b);
               if (b == -1) {
                   throw new IOException("Port is not open");
               }
               if (b != ALVONIA_STX) {
                   throw new ProtocolException("Expected STX, read 0x%02X", b);
               }
               cks = b;
               // Read the transaction type
               b = is.read();
               cks ^= b;
               
               // From here on, a timeout is answered with a NAK and a retry. A timeout before this
               // point propagates to the caller.
               synRead = true;
               
               // Read the encryption type
               b = is.read();
               cks ^= b;
               
               // Each payload byte, the ETX and the check byte must arrive within
               // SEND_PACKET_RESPONSE_TIMEOUT_MILLIS.
               setReadTimeout(readPacketTimeout);
               
               while ((b = is.read()) != ALVONIA_ETX) {
                   cks ^= b;
                   
                   pktdata.write((byte)b);                   
               }
               
               // Calculate check code
               cks ^= b;
               
               System.out.println("CKS "+cks);
               // Read check code
               b = is.read();
               
               System.out.println("B "+b);
               // cks holds the XOR of STX, both header bytes, the payload and ETX, and is compared
               // with the received check byte.
               if (cks == b) {
                   System.out.println("Sucess");
                   os.write(ALVONIA_ACK);
                   os.flush();
                   received = true;
                   break;
               }
               else {
                   System.out.println("NAK");
                   // Discards the rest of the bad frame and the partial payload before asking for
                   // a resend.
                   purge();
                   pktdata.clear();
                   os.write(ABECS_NAK);
                   os.flush();
               }
           }
           catch (TimeoutException ex) {
               if (!synRead) {
                   throw ex;
               }
               System.out.println("Timeout");
               
               purge();
               pktdata.clear();
               os.write(ABECS_NAK);
               os.flush();
           }
       }
       if (!received) {
           throw new IOException("Packet was not received");
       }
       System.out.println("Retorna");
       // The packet is returned as received. No decryption is done here.
       return pktdata;
    }
    
}
