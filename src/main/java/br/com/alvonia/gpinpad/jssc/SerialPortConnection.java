/*
 * Opens a jSSC serial port at 19200 baud, 8 data bits, 1 stop bit and no parity, and hands it to
 * the inherited Connection logic as a one-byte-at-a-time input stream and a 4096-byte buffered
 * output stream. Both streams wrap the same port, so closing either one closes the connection.
 */
package br.com.alvonia.gpinpad.jssc;

import br.com.alvonia.gpinpad.Connection;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import jssc.SerialPort;
import jssc.SerialPortException;
import jssc.SerialPortList;

public class SerialPortConnection extends Connection {

	private static final int DEFAULT_BUFFER_SIZE = 4096;

	public static String[] getPortNames() {
		return SerialPortList.getPortNames();
	}

	private final SerialPort serialPort;

	private final SerialPortInputStream inputStream;
	private final SerialPortOutputStream outputStream;

	public SerialPortConnection(String port, Logger logger) throws IOException {
		super(logger);

		serialPort = new SerialPort(port);

		try {
			// When openPort returns false there is no cause to wrap, so a generic IOException is
			// raised, and the catch below still closes the port.
			if (!serialPort.openPort()) {
				throw new IOException("Unknown error");
			}

			// Setting the parameters
			serialPort.setParams(SerialPort.BAUDRATE_19200, SerialPort.DATABITS_8, SerialPort.STOPBITS_1,
					SerialPort.PARITY_NONE);

			this.inputStream = new SerialPortInputStream(serialPort);
			this.outputStream = new SerialPortOutputStream(serialPort, DEFAULT_BUFFER_SIZE);

			// sendCAN and purge are inherited; an IOException from either lands in the catch, so a
			// half-initialised port is closed.
			sendCAN();
			purge();
		} catch (IOException | SerialPortException ex) {
			// Close errors are swallowed so that the original failure is the one reported.
			try {
				serialPort.closePort();
			} catch (SerialPortException e) {
			}

			if (ex instanceof IOException) {
				throw (IOException) ex;
			}

			// IOExceptions are rethrown as they are, and SerialPortExceptions are wrapped in an
			// IOException.
			throw new IOException(ex);
		}
	}

	public SerialPortConnection(String port) throws IOException {
		this(port, null);
	}

	protected final SerialPort getSerialPort() {
		return serialPort;
	}

	@Override
	protected final InputStream getInputStream() {
		return inputStream;
	}

	@Override
	protected final OutputStream getOutputStream() {
		return outputStream;
	}

	@Override
	public final void close() throws IOException {
		inputStream.close();
	}

	@Override
	public final boolean isClosed() throws IOException {
		return !serialPort.isOpened();
	}

}
