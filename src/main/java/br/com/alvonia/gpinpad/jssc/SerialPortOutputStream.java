/*
 * Collects written bytes in a fixed-size Buffer and sends them in one writeBytes call whenever the
 * buffer fills or flush is called. close flushes first and then closes the port.
 */
package br.com.alvonia.gpinpad.jssc;

import br.com.alvonia.gpinpad.Buffer;

import java.io.IOException;
import java.io.OutputStream;

import jssc.SerialPort;
import jssc.SerialPortException;

final class SerialPortOutputStream extends OutputStream {

	private final SerialPort serialPort;
	private final Buffer buffer;

	SerialPortOutputStream(SerialPort serialPort, int bufferSize) {
		this.serialPort = serialPort;
		this.buffer = new Buffer(bufferSize);
	}

	@Override
	public void close() throws IOException {
		try {
			flush();
		} finally {
			try {
				if (!serialPort.closePort()) {
					throw new IOException("Unknown error");
				}
			} catch (SerialPortException e) {
				throw new IOException(e);
			}
		}
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		int availableWrite;
		// Fills and flushes whole chunks while the data reaches the free space. With 4096 free and
		// len 10000, two 4096-byte chunks are sent and 1808 bytes stay buffered. A len exactly
		// equal to the free space also flushes, which leaves the buffer empty.
		while (len >= (availableWrite = buffer.availableWrite())) {
			len = len - availableWrite;
			buffer.write(b, off, availableWrite);
			off = off + availableWrite;
			flush();
		}
		buffer.write(b, off, len);
	}

	@Override
	public void write(byte[] b) throws IOException {
		this.write(b, 0, b.length);
	}

	@Override
	public void write(int b) throws IOException {
		byte[] bytes = new byte[1];
		// The cast keeps the low 8 bits, so 0x1FF is written as 0xFF.
		bytes[0] = (byte) b;
		write(bytes);
	}

	@Override
	public void flush() throws IOException {
		if (buffer.availableRead() == 0) {
			return;
		}

		try {
			serialPort.writeBytes(buffer.readBytes());
		} catch (SerialPortException e) {
			throw new IOException(e);
		} finally {
			// Clearing in finally empties the buffer even when writeBytes fails, so later writes
			// start from an empty buffer.
			buffer.clear();
		}
	}

}
