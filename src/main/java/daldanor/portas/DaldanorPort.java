/*
 * Wraps a byte-oriented device port: subclasses supply the raw open, close, write and read
 * primitives, and this class adds an open-state check, a lock shared by writes and synchronous
 * reads, and an optional background polling job that hands received data to a single listener. A
 * listener must be set before openPort, or no polling job is created. setReadCommand and
 * setReadProtocol require a byte-array listener to be set first. setWaitingRead switches the job
 * between discarding input and delivering it, either as raw chunks or as frames split on STX/ETX
 * or carriage return.
 */
package daldanor.portas;

import daldanor.common.exceptions.ApplicationException;
import daldanor.common.log.DaldanorLogger;
import daldanor.common.utils.Utils;
import daldanor.job.Jobs;

import java.util.Arrays;
import java.util.function.Consumer;

public abstract class DaldanorPort {

    /**
     * Frame delimiters: STX starts and ETX ends a frame under STX_ETX; a carriage return ends a
     * frame under ENTER.
     */
    private static final byte STX = (byte) 0x02;
    private static final byte ETX = (byte) 0x03;
    private static final byte ENTER = (byte) 0x0D;

    /**
     * Capacity of the frame buffer; putBuffer drops a partial frame that would grow past it.
     */
    private static final int BUFFER_SIZE = 1024;
    private Consumer<Integer> listenerByte;
    private Consumer<byte[]> listenerBytes;
    private ReadProtocol readProtocol;
    /**
     * While false, the polling job drains and discards whatever arrives, so stale input is not
     * delivered once waiting starts.
     */
    private boolean waitingRead;
    /**
     * When set, the job writes this to the device on each tick that finds no pending input, then
     * reads the reply.
     */
    private byte[] readCommand;

    private byte[] buffer;
    private int bufferLen;
    private boolean hasSTX;
    /**
     * Counts consecutive empty polls while a read command is set; because the check uses the value
     * before the increment, the 202nd empty 100 ms tick (about 20 s) sends null to the listener
     * and resets the count.
     */
    private int countWaitRead;

    protected boolean portOpen;
    private boolean jobCreated;
    private boolean erroDispositivo;
    /**
     * Read by the subclasses to decide whether a failed lookup or I/O error leads to retry or
     * reopen instead of failing.
     */
    protected boolean recoverDispError;

    public enum ReadProtocol {
        STX_ETX, ENTER
    }

    /**
     * Serialises writeBytes, the synchronous reads and the job's command-and-reply exchange.
     */
    private Object locker = new Object();

    protected abstract void doOpenPort();

    protected abstract void doClosePort();

    protected abstract boolean doWriteBytes(byte[] bytes);

    protected abstract byte[] doReadBytes();

    /**
     * The buffer is reallocated on every open, so a partial frame from before a reopen is lost. An
     * ApplicationException from doOpenPort is only logged, leaving portOpen false; any other
     * exception is rethrown. erroDispositivo is set in both cases.
     */
    public void openPort() {
        buffer = new byte[BUFFER_SIZE];

        try {
            doOpenPort();
            this.portOpen = true;
            if (!this.jobCreated) {
                // The job is created only if a listener exists at this moment; a listener set
                // after the first open needs another openPort to get polling.
                if (listenerByte != null || listenerBytes != null) {
                    createReadJob();
                }
            }
        } catch (Exception e) {
            this.erroDispositivo = true;

            if (e instanceof ApplicationException) {
                DaldanorLogger.error(e.getMessage());
            } else {
                throw e;
            }
        }
    }

    public void closePort() {
        this.portOpen = false;
        doClosePort();
    }

    public boolean isPortOpen() {
        return this.portOpen;
    }

    public boolean writeBytes(byte[] bytes) {
        checkOpen();
        synchronized (locker) {
            return doWriteBytes(bytes);
        }
    }

    /**
     * Direct reads are refused while a listener is set, since the polling job would otherwise
     * compete for the same input.
     */
    public byte[] readBytes() {
        checkOpen();
        if (listenerByte != null || listenerBytes != null) {
            throw new ApplicationException("Não pode ocorrer leitura da porta se listener de leitura estiver definido.");
        }

        synchronized (locker) {
            return doReadBytes();
        }
    }

    /**
     * The timeout is in seconds: with timeout 3 there is one immediate read plus up to 30 retries
     * 100 ms apart, about 3 s in all, and the result is null if nothing came. The lock is held
     * throughout, so writeBytes blocks meanwhile.
     */
    public byte[] readBytes(int timeout) {
        checkOpen();
        if (this.listenerByte != null || this.listenerBytes != null) {
            throw new ApplicationException("Não pode ocorrer leitura da porta se listener de leitura estiver definido.");
        }

        synchronized (locker) {
            byte[] ret = doReadBytes();
            if (ret == null) {
                int ct = timeout * 10;//transforma em décimos de segundo
                for (int i = 0; i < ct; i++) {
                    Utils.sleep(100);
                    ret = doReadBytes();
                    if (ret != null) {
                        break;
                    }
                }
            }
            return ret;
        }
    }

    /**
     * Only one kind of listener may be set; setting the same kind again replaces the previous one.
     */
    public void setReadByte(Consumer<Integer> listener) {
        if (this.listenerBytes != null) {
            throw new ApplicationException("Somente um listener de leitura pode estar definido.");
        }
        this.listenerByte = listener;
    }

    public void setReadBytes(Consumer<byte[]> listener) {
        if (this.listenerByte != null) {
            throw new ApplicationException("Somente um listener de leitura pode estar definido.");
        }
        this.listenerBytes = listener;
    }

    /**
     * Clearing here discards any partial frame and the empty-poll count whenever waiting is
     * switched on or off.
     */
    public void setWaitingRead(boolean waiting) {
        clearBuffer();
        this.waitingRead = waiting;
    }

    public void setReadCommand(byte[] command) {
        if (this.listenerBytes == null) {
            throw new ApplicationException("Comando de leitura só pode ser definido se existir um listener de bytes definido.");
        }
        this.readCommand = command;
    }

    public void setReadProtocol(ReadProtocol readProtocol) {
        if (this.listenerBytes == null) {
            throw new ApplicationException("Protocolo de leitura só pode ser definido se existir um listener de bytes definido.");
        }
        this.readProtocol = readProtocol;
    }

    private void checkOpen() {
        if (!this.portOpen) {
            throw new ApplicationException("Porta está fechada");
        }
    }

    /**
     * STX resets the buffer, so for the input A B STX C D ETX only C D is delivered. An ETX with
     * no STX seen since the last clear discards what was buffered. Bytes before any STX are still
     * buffered until an STX or ETX clears them.
     */
    private void protocolSTX(byte b) {
        if (b == STX) {
            this.bufferLen = 0;
            this.hasSTX = true;
        } else if (b == ETX) {
            if (this.hasSTX) {
                sendBuffer();
            } else {
                clearBuffer();
            }
        } else {
            putBuffer(b);
        }
    }

    /**
     * Only 0x0D ends a frame, so with CR LF line endings the LF becomes the first byte of the next
     * frame.
     */
    private void protocolENTER(byte b) {
        if (b == ENTER) {
            sendBuffer();
        } else {
            putBuffer(b);
        }
    }

    /**
     * On overflow the whole partial frame is dropped along with the byte that did not fit, e.g.
     * the 1025th byte.
     */
    private void putBuffer(byte b) {
        if (this.bufferLen < BUFFER_SIZE) {
            buffer[this.bufferLen++] = b;
        } else {
            clearBuffer();
        }
    }

    /**
     * Empty frames are not delivered. The copy lets the listener keep the array while the shared
     * buffer is reused. The finally block resets the state even if the listener throws.
     */
    private void sendBuffer() {
        try {
            if (this.bufferLen > 0) {
                byte[] data = Arrays.copyOf(this.buffer, this.bufferLen);
                this.listenerBytes.accept(data);
            }
        } finally {
            clearBuffer();
        }
    }

    private void clearBuffer() {
        this.bufferLen = 0;
        this.hasSTX = false;
        this.countWaitRead = 0;
    }

    /**
     * The job checks which listener is present on each tick, so the byte listener takes priority
     * if both were somehow set.
     */
    private void createReadJob() {
        // Runs every 100 ms for the life of the program. openPort creates it only once, guarded by
        // jobCreated, so reopening the port reuses the same job. The job takes locker only around
        // the polled command write and its reply read, so that write never interleaves with writeBytes.
        Jobs.registerCyclicMillis(100, () -> {
            if (!this.portOpen) {
                return;
            }

            if (!waitingRead) {
                // Drain every pending chunk so nothing queued before waiting started reaches the
                // listener.
                while (doReadBytes() != null) {
                }
                return;
            }

            if (this.listenerByte != null) {
                byte[] bytes;
                while ((bytes = doReadBytes()) != null) {
                    for (byte b : bytes) {
                        // Masking gives the unsigned value, e.g. byte 0xFF is delivered as 255
                        // rather than -1.
                        int v = b & 255;
                        listenerByte.accept(v);
                    }
                }
            } else if (this.listenerBytes != null) {
                byte[] bufferAux = doReadBytes();
                // The poll command is only sent when the device had nothing pending, so
                // spontaneous data is not followed by an extra request.
                if (this.readCommand != null && bufferAux == null) {
                    synchronized (locker) {
                        doWriteBytes(readCommand);
                        bufferAux = doReadBytes();
                    }
                }

                if (bufferAux != null) {
                    this.countWaitRead = 0;
                    // Without a protocol each chunk is delivered exactly as read, so one device
                    // message may arrive split across several calls.
                    if (this.readProtocol == null) {
                        listenerBytes.accept(bufferAux);
                        clearBuffer();
                    } else {
                        for (byte b : bufferAux) {
                            switch (this.readProtocol) {
                                case STX_ETX:
                                    protocolSTX(b);
                                    break;
                                case ENTER:
                                    protocolENTER(b);
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                } else {
                    // Empty polls are only counted when a read command is set; without one the
                    // listener waits indefinitely.
                    if (this.readCommand != null) {
                        if (this.countWaitRead++ > 200) {
                            clearBuffer();
                            listenerBytes.accept(null);
                        }
                    }
                }
            }
        });
        // Set after registration, so later openPort calls reuse the job.
        this.jobCreated = true;
    }

    /**
     * Set when openPort fails and by subclasses on I/O errors; only the subclasses or this setter
     * clear it.
     */
    public boolean isErroDispositivo() {
        return erroDispositivo;
    }

    public void setErroDispositivo(boolean erroDispositivo) {
        this.erroDispositivo = erroDispositivo;
    }

    public boolean isRecoverDispError() {
        return recoverDispError;
    }

    public void setRecoverDispError(boolean recoverDispError) {
        this.recoverDispError = recoverDispError;
    }
}
