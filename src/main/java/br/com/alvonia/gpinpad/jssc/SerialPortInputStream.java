/*
 * Adapts a jSSC port to InputStream. available reports the port's input buffer count, read pulls
 * one byte per call, and close closes the whole port, not only this stream.
 */
package br.com.alvonia.gpinpad.jssc;

import java.io.IOException;
import java.io.InputStream;

import jssc.SerialPort;
import jssc.SerialPortException;

final class SerialPortInputStream extends InputStream {

	private final SerialPort serialPort;

	private int timeout = Integer.MAX_VALUE;

	SerialPortInputStream(SerialPort serialPort) {
		this.serialPort = serialPort;
	}

	@Override
	public int available() throws IOException {
		try {
			return serialPort.getInputBufferBytesCount();
		} catch (SerialPortException e) {
			throw new IOException(e);
		}
	}

	@Override
	public void close() throws IOException {
		try {
			if (!serialPort.closePort()) {
				throw new IOException("Unknown error");
			}
		} catch (SerialPortException e) {
			throw new IOException(e);
		}
	}

	@Override
	public int read() throws IOException {
		// A closed port reads as end of stream instead of raising an error.
		if (!serialPort.isOpened()) {
			return -1;
		}

		try {
			byte[] data = serialPort.readBytes(1);
			// Masking maps the signed byte into 0..255, so a received 0xFF becomes 255 rather than
			// -1 and is never mistaken for end of stream.
			return ((int) data[0]) & 0xFF;
		} catch (SerialPortException e) {
			throw new IOException(e);
		}
	}

}
