/*
 * Supplies the superclass with serial connections. Each getConnectionInstance call opens a new
 * SerialPortConnection on the stored port name and logger. The executor goes straight to the
 * superclass.
 */
package br.com.alvonia.gpinpad.jssc;

import br.com.alvonia.gpinpad.Connection;
import br.com.alvonia.gpinpad.ConnectionThread;

import java.io.IOException;
import java.util.concurrent.Executor;

public class SerialConnectionThread extends ConnectionThread {

	private final String portName;
	private final Connection.Logger logger;

	public SerialConnectionThread(Executor notifyExecutor, String portName, Connection.Logger logger) {
		super(notifyExecutor);
		this.portName = portName;
		this.logger = logger;
	}

	public SerialConnectionThread(Executor notifyExecutor, String portName) {
		// Passes a null logger, which reaches the SerialPortConnection constructor unchanged.
		this(notifyExecutor, portName, null);
	}

	@Override
	protected final Connection getConnectionInstance() throws IOException {
		return new SerialPortConnection(portName, logger);
	}
}
