package br.com.alvonia.gpinpad.api.lite;

import br.com.alvonia.gpinpad.OverflowException;
import br.com.alvonia.gpinpad.UnderflowException;

import java.nio.charset.StandardCharsets;

/**
 * Buffer circular que dá suporte à codificação e decodificação de mensagens
 * de dispositivos ABECS.
 */


public class Buffer {
    /**
     * Um conjunto compacto de informações de estado de uma instância do buffer.
     * <p>Este objeto é utilizado principalmente para desfazer operações em caso
     * de erro.</p>
     */
    public static class State {
        /**
         * Snapshot of cursors and the empty/full flag. It never copies data bytes, so reset
         * restores positions only, not overwritten content.
         */
        final Buffer buffer;
        final int readCursor, writeCursor;
        final boolean read;

        private State(Buffer buffer) {
            this.buffer = buffer;
            this.readCursor = buffer.readCursor;
            this.writeCursor = buffer.writeCursor;
            this.read = buffer.read;
        }

        private void apply(Buffer buffer) {
            // A state taken from another buffer is refused, because its cursors have no meaning
            // here.
            if (buffer != this.buffer)
                throw new IllegalArgumentException("State does not refer to this buffer");

            buffer.readCursor = this.readCursor;
            buffer.writeCursor = this.writeCursor;
            buffer.read = this.read;
        }
    }

    private final byte[] storage;
    private int readCursor = 0, writeCursor = 0;
    /**
     * When readCursor equals writeCursor, this flag decides the case: true means empty, false
     * means full. A new buffer starts empty.
     */
    private boolean read = true;

    /**
     * Cria uma nova instância com a capacidade especificada e aloca o buffer interno.
     *
     * @param capacity tamanho a ser reservado para armazenamento interno
     */
    public Buffer(int capacity) {
        this.storage = new byte[capacity];
    }

    /**
     * Cria uma nova instância com a estrura de dados especificada
     * @param storage estrutura de dados do buffer
     */
    public Buffer(byte[] storage, boolean empty) {
        this.storage = storage;
        // With empty false and both cursors at 0, the whole array is readable as content.
        this.read = empty;
    }

    /**
     * A capacidade total do armazenamento interno
     */
    public final int getCapacity() {
        return this.storage.length;
    }

    /**
     * Lê um byte do buffer a partir do cursor interno, sem apagar o conteúdo
     * @return o valor lido
     * @throws UnderflowException se o número de bytes solicitado excede a quantidade de dados disponíveis
     */
    public final byte readByte() throws UnderflowException {
        byte[] b = new byte[1];
        this.read(b);
        return b[0];
    }

    public final byte[] readBytes(int len) throws UnderflowException {
        byte[] b = new byte[len];
        this.read(b, 0, len);
        return b;
    }

    /**
     * Drains everything readable in one call.
     */
    public final byte[] readBytes() {
        return this.readBytes(this.availableRead());
    }

    /**
     * Reinicializa o buffer, descartando o conteúdo existente
     */
    public final void clear() {
        this.readCursor = 0;
        this.writeCursor = 0;
        this.read = true;
    }

    /**
     * Lê bytes contíguos a partir do buffer, sem apagar o conteúdo
     *
     * @param out o buffer de destino das informações lidas
     */
    public final void read(byte[] out) throws UnderflowException {
        this.read(out, 0, out.length);
    }

    /**
     * Lê uma sequência de bytes contíguos a partir do buffer, sem apagar o conteúdo.
     * <ul>
     * <li>Os dados lidos são armazenados em {@code out}, a partir da posição indicada em {@code off}.</li>
     * <li>Se a leitura abranger o fim do armazenamento interno, a contagem conclue
     * apropriadamente após a cabeça do buffer.</li>
     * <li>Se o número de bytes solicitado excede a quantidade de dados disponíveis,
     * uma exceção é lançada.</li>
     * </ul>
     *
     * @param out o buffer de destino das informações lidas
     * @param off o deslocamento inicial em {@code out}
     * @param len a quantidade de bytes a serem lidos a partir do buffer interno
     * @throws UnderflowException se o número de bytes solicitado excede a quantidade de dados disponíveis
     */
    public final void read(byte[] out, int off, int len) throws UnderflowException {
        // Fails before moving the cursor, so an underflow consumes nothing.
        int available = this.availableRead();
        if (len > available)
            throw new UnderflowException("Read error (requested: %d, available: %d)", len, available);

        for (int i = 0; i < len; i++) {
            // A null destination skips len bytes without copying them.
            if (out != null)
                out[i + off] = this.storage[this.readCursor];

            this.readCursor++;
            if (this.readCursor == this.storage.length)
                this.readCursor = 0;
        }

        // Any nonzero read frees space, so equal cursors now mean empty. A zero-length read leaves
        // the flag unchanged.
        if (len > 0)
            this.read = true;
    }

    /**
     * Efetua a gravação de um byte de informações no buffer.
     */
    public final void write(byte b) throws OverflowException {
        byte[] in = new byte[]{ b };
        this.write(in, 0, 1);
    }

    /**
     * Efetua a gravação de uma sequência contígua de bytes no buffer.
     *
     * @param in o conteúdo a ser gravado no buffer interno
     */
    public final void write(byte[] in) throws OverflowException {
        this.write(in, 0, in.length);
    }

    /**
     * Efetua a gravação de uma sequência de bytes no buffer.
     * <ul>
     * <li>Se a gravação abranger o fim do armazenamento interno, a contagem
     * conclue apropriadamente após a cabeça do buffer.</li>
     * <li>Se o número de bytes a ser gravado excede a capacidade do buffer,
     * importa em um erro e o estado do buffer não é alterado.</li>
     * </ul>
     *
     * @param in o conteúdo a ser gravado no buffer interno
     * @param off o deslocamento de leitura a partir de {@code in}
     * @param len a quantidade de bytes a serem gravados
     * @throws OverflowException se o número de bytes a ser gravado excede o espaço disponível
     */
    public final void write(byte[] in, int off, int len) throws OverflowException {
        // The free-space check comes first, so an overflow stores nothing.
        int available = this.availableWrite();
        if (len > available)
            throw new OverflowException("Write error (requested: %d, available: %d)", len, available);

        for (int i = 0; i < len; i++) {
             this.storage[this.writeCursor] = in[i + off];

            this.writeCursor++;
            if (this.writeCursor == this.storage.length)
                this.writeCursor = 0;
        }
        // Any nonzero write adds data, so equal cursors now mean full.
        if (len > 0)
            this.read = false;
    }

    /**
     * Efetua a gravação de uma sequência dos bytes disponíveis no buffer fornecido.
     * <ul>
     * <li>Se a gravação abranger o fim do armazenamento interno, a contagem
     * conclue apropriadamente após a cabeça do buffer.</li>
     * <li>Se o tamanho do buffer de origem excede a capacidade disponível nesta
     * instância, importa em um erro e o estado do buffer não é alterado.</li>
     * <li>O buffer de origem permanece inalterado após a operação.</li>
     * </ul>
     */
    public final void write(Buffer buffer) throws OverflowException {
        // The size is checked up front so that copying byte by byte cannot stop halfway.
        if (this.availableWrite() < buffer.availableRead())
            throw new OverflowException("Write error (requested: %d, available: %d)", buffer.availableRead(), this.availableWrite());

        State state = buffer.mark();
        try {
            byte[] b = new byte[1];
            while (buffer.availableRead() > 0) {
                buffer.read(b);
                this.write(b);
            }
        } finally {
            // Restores the source's read cursor, so the source keeps its data even though it was
            // read through.
            buffer.reset(state);
        }
    }

    public final int availableRead() {
        // Data wraps past the end. For example, capacity 8, read 6, write 2 gives 8-6+2 = 4 bytes.
        if (this.writeCursor < this.readCursor)
            return this.storage.length - this.readCursor + this.writeCursor;

        if (this.writeCursor > this.readCursor)
            return this.writeCursor - this.readCursor;

        return this.read ? 0 : this.storage.length;
    }

    public final int availableWrite() {
        // Free space is the gap between the cursors. For example, write 2, read 6 gives 4 bytes.
        if (this.writeCursor < this.readCursor)
            return this.readCursor - this.writeCursor;

        if (this.writeCursor > this.readCursor)
            return this.storage.length - this.writeCursor + this.readCursor;

        return this.read ? this.storage.length : 0;
    }

    /**
     * Cria um snapshot do estado da instância para desfazer operações
     */
    public final State mark() {
        return new State(this);
    }

    /**
     * Desfaz eventuais alterações realizadas nesta instância a partir do estado indicado
     * @see Buffer#mark()
     */
    public final void reset(State state) {
        state.apply(this);
    }

    @Override
    public String toString() {
        // Reads everything, then rewinds, so the text form never consumes data.
        State s = this.mark();
        byte[] data = this.readBytes();
        this.reset(s);
        // Bytes above 0x7F do not survive US-ASCII decoding unchanged.
        return new String(data, StandardCharsets.US_ASCII);
    }
}
