package br.com.alvonia.gpinpad;

import java.nio.charset.StandardCharsets;

/**
 * Buffer class implements a circular buffer internally stored on a byte array.
 * <p>
 * A buffer contains two pointers, called <code>readCursor</code> and <code>writeCursor</code>.
 * They are both initially zero and are updated as data is written or read to/from the buffer.
 * An extra third flag indicates whether the last operation to change the buffer was a read or a write.
 * </p>
 * <p>
 * Data can only be written to the buffer up to its maximum capability (number of bytes) and only data
 * that is unread can be read.
 * Reading data may increment the read cursor, however writing data never resets the read cursor to zero.
 * A cursor that reaches the end of the buffer will automatically reset itself to zero.
 * </p>
 * <p>
 * These cursors are incremented as data is consumed from the buffer and written to the buffer.
 * For example, when the number of bytes read equals the number of bytes written, the buffer <b>then only accepts writes
 * up to the buffer's maximum capability</b>.
 * </p>
 */
public class Buffer {

    /** Buffer storage */
    private final byte[] storage;

    /** Read accounting index */
    private int readCursor = 0;

    /** Write accounting index */
    private int writeCursor = 0;

    /** State flag for last operation done on buffer: {@code true} if read or {@code false} if write */
    private boolean read = true;

    /**
     * Constructs buffer for storing any bytes
     * @param capacity The number of bytes the buffer will be able to store
     */
    public Buffer(int capacity) {
        // A new buffer starts empty: both cursors are 0 and the read flag is true.
        this.storage = new byte[capacity];
    }

    /**
     * Constructs buffer for storing contents
     * @param storage The storage to be used for contents
     * @param empty The empty argument for internal state control
     */
    public Buffer(byte[] storage, boolean empty) {
        // The array is used as given, so its contents are the buffer data. With empty false and
        // both cursors at 0, the whole array counts as readable.
        this.storage = storage;
        this.read = empty;
    }

    /**
     * Gets the number of available bytes for reading and also for writing.
     * @return The maximum number of bytes this buffer can store
     */
    public final int getCapacity() {
        return storage.length;
    }

    ///////////
    // Reads //
    ///////////

    /**
     * Consumes a single byte of data from the buffer (increments the read cursor).
     * @return The read byte
     * @throws UnderflowException If the buffer contains no more data to read
     */
    public final byte readByte()
        throws UnderflowException {

        // A one-element array is used so that this method shares the underflow check and cursor
        // handling of read(byte[], int, int).
        byte[] b = new byte[1];
        read(b);
        return b[0];
    }

    /**
     * Consumes a set of bytes from the buffer (increments the read cursor) and copies them into a new array.
     * @param len The number of consecutive bytes to read starting at the read cursor
     * @return The output data
     * @throws UnderflowException If the buffer contents is less than the given number of bytes
     */
    public final byte[] readBytes(int len)
        throws UnderflowException {

        byte[] b = new byte[len];
        read(b, 0, len);
        return b;
    }

    /**
     * Consumes all the remaining readable bytes from the buffer.
     * @return The output data
     */
    public final byte[] readBytes() {
        // Reading exactly the available count never underflows, so no exception needs declaring
        // here.
        return readBytes(availableRead());
    }

    /**
     * Resets the buffer accounting, leaving it empty. The internal storage contents are not changed.
     */
    public final void clear() {
        // Only the accounting is reset; old bytes stay in storage and are overwritten by later
        // writes.
        this.readCursor = 0;
        this.writeCursor = 0;
        // With both cursors equal, true means empty rather than full.
        this.read = true;
    }

    /**
     * Consumes a set of bytes from the buffer (increments the read cursor)
     * @param out The output data, filled completely
     * @throws UnderflowException If the buffer contents is less than the given number of bytes
     */
    public final void read(byte[] out)
        throws UnderflowException {

        read(out, 0, out.length);
    }

    /**
     * Consumes a set of bytes from the buffer (increments the read cursor)
     * @param out The output data, if {@code null} data will be consumed but not copied anywhere
     * @param off The initial offset in the output data to start copying to
     * @param len The number of consecutive bytes to read starting at the read cursor
     * @throws UnderflowException If the buffer does not contain enough data to read
     */
    public final void read(byte[] out, int off, int len)
        throws UnderflowException {

        int available = availableRead();
        // The check runs before the loop, so a failed read moves no cursor.
        if (len > available) {
            throw new UnderflowException("Read error (requested: %d, available: %d)", len, available);
        }
        for (int i = 0; i < len; i++) {
            // A null output array still moves the read cursor, which lets data be skipped.
            if (out != null) {
                out[i + off] = storage[readCursor];
            }
            // The cursor wraps to 0 at the end of the storage: this is what makes the buffer
            // circular.
            if (++readCursor == storage.length) {
                readCursor = 0;
            }
        }
        // A zero-length read leaves the flag unchanged, so it cannot turn a full buffer into an
        // empty one when the cursors are equal.
        if (len > 0) {
            read = true;
        }
    }

    ////////////
    // Writes //
    ////////////

    /**
     * Writes a single byte to the buffer (increments the write cursor)
     * @param b The byte to be written
     * @throws OverflowException If the byte does not fit into the remaining buffer capacity
     */
    public final void write(byte b)
        throws OverflowException {

        byte[] in = new byte[] {b};
        write(in, 0, 1);
    }

    /**
     * Writes a single byte array to the buffer (increments the write cursor)
     * @param in The byte array to be written
     * @throws OverflowException If the given byte array does not fit into the remaining buffer capacity
     * @see #write(byte[], int, int)
     */
    public final void write(byte[] in)
        throws OverflowException {

        write(in, 0, in.length);
    }

    /**
     * Writes a byte array to the buffer (increments the write cursor)
     * @param in The byte array to be written
     * @param off The offset in the input byte array from where data will be read
     * @param len The number of consecutive bytes to be written into the buffer
     * @throws OverflowException If the given byte array does not fit into the remaining buffer capacity
     */
    public final void write(byte[] in, int off, int len)
        throws OverflowException {

        int available = availableWrite();
        // The space is checked before copying, so a failed write leaves both storage cursors
        // untouched.
        if (len > available) {
            throw new OverflowException("Write error (requested: %d, available: %d)", len, available);
        }
        for (int i = 0; i < len; i++) {
            storage[this.writeCursor] = in[i + off];
            if (++writeCursor == storage.length) {
                writeCursor = 0;
            }
        }
        // A zero-length write likewise leaves the flag unchanged, so an empty buffer with equal
        // cursors stays empty.
        if (len > 0) {
            read = false;
        }
    }

    /**
     * Writes all the remaining data from a specific buffer to this buffer
     * @param buffer The buffer to read data from. Its contents will remain untouched
     * @throws OverflowException If the given buffer does not fit into the remaining buffer capacity
     */
    public final void write(Buffer buffer)
        throws OverflowException {

        // The whole source must fit before any byte is copied, so this buffer is never left
        // half-written by a lack of space.
        if (availableWrite() < buffer.availableRead()) {
            throw new OverflowException(
                "Write error (requested: %d, available: %d)", buffer.availableRead(), availableWrite());
        }
        // The source is consumed byte by byte and restored in finally, so its cursors and flag end
        // unchanged even if an exception is thrown.
        State state = buffer.mark();
        try {
            byte[] b = new byte[1];
            while (buffer.availableRead() > 0) {
                buffer.read(b);
                write(b);
            }
        } finally {
            buffer.reset(state);
        }
    }

    ////////////////////
    // Accounting I/O //
    ////////////////////

    /**
     * Checks how many bytes can be read from the buffer internal storage
     * @return The number of readable bytes
     */
    public final int availableRead() {
        // The data wraps past the end: with capacity 10, read cursor 7 and write cursor 3, there
        // are 10 - 7 + 3 = 6 readable bytes.
        if (writeCursor < readCursor) {
            return storage.length - readCursor + writeCursor;
        } else if (writeCursor > readCursor) {
            return writeCursor - readCursor;
        } else { // same position
            // Equal cursors mean either empty or full; the flag for the last operation decides
            // which.
            return this.read ? 0 : storage.length;
        }
    }

    /**
     * Checks how many bytes can be written to the buffer internal storage
     * @return The number of writable bytes
     */
    public final int availableWrite() {
        if (writeCursor < readCursor) {
            return readCursor - writeCursor;
        } else if (writeCursor > readCursor) {
            // The free space wraps past the end: with capacity 10, write cursor 7 and read cursor
            // 3, there are 10 - 7 + 3 = 6 writable bytes.
            return storage.length - writeCursor + readCursor;
        } else { // same position
            // This mirrors availableRead; the two results always add up to the capacity.
            return this.read ? storage.length : 0;
        }
    }

    ////////////
    // States //
    ////////////

    /** Buffer stored state */
    public static class State {

        /** The buffer associated to this state */
        final Buffer buffer;

        /** The saved read cursor position */
        final int readCursor;

        /** The saved write cursor position */
        final int writeCursor;

        /** The saved flag indicating whether last operation to change buffer is a read */
        final boolean read;

        /**
         * Only the accounting is captured, not the storage bytes, so reset cannot undo bytes
         * overwritten since the mark.
         */
        private State(Buffer buffer) {
            this.buffer = buffer;
            this.readCursor = buffer.readCursor;
            this.writeCursor = buffer.writeCursor;
            this.read = buffer.read;
        }

        private void apply(Buffer target) {
            // A state is bound to the buffer that created it, so cursors from another buffer are
            // never applied.
            if (target != this.buffer) {
                throw new IllegalArgumentException("State does not refer to this buffer");
            }
            target.readCursor = readCursor;
            target.writeCursor = writeCursor;
            target.read = read;
        }
    }

    /**
     * Saves the current buffer accounting state to be recovered later (if necessary)
     * @return The buffer state. Its validity is subject to the associated buffer and should not be used externally
     * for any other buffer
     */
    public final State mark() {
        return new State(this);
    }

    /**
     * Restores the buffer accounting state from a previously saved state.
     * @param state The state taken from the {@link #mark} method
     * @throws IllegalArgumentException If the given state was not taken from this buffer
     */
    public final void reset(State state) {
        state.apply(this);
    }

    @Override
    public String toString() {
        // The readable bytes are consumed and then the state is restored, so printing does not
        // change the buffer.
        State s = mark();
        byte[] data = readBytes();
        reset(s);
        return new String(data, StandardCharsets.US_ASCII);
    }
}
