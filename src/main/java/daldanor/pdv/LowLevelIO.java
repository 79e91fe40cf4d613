package daldanor.pdv;

import daldanor.common.exceptions.EnvironmentException;
import daldanor.common.utils.Utils;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Acesso direto ao controlador de teclado i8042 (portas 0x60 dados e 0x64 status) usado pelos
 * teclados DIN, pelo arquivo /dev/port do Linux (precisa de permissao de root).
 */
public class LowLevelIO {

	private static final int DATA_PORT = 0x60;
	private static final int STATUS_PORT = 0x64;
	/**
	 * Status bit 0 set: a byte is waiting in the output buffer. Bit 1 set: the controller has not
	 * yet taken the last byte written.
	 */
	private static final int SAIDA_CHEIA = 0x01;
	private static final int ENTRADA_CHEIA = 0x02;

	private static LowLevelIO instance;

	private final RandomAccessFile portas;
	private volatile boolean ativo = true;

	private LowLevelIO() {
		try {
			// In /dev/port the byte offset is the I/O port number, so a seek to the port number
			// selects that port.
			portas = new RandomAccessFile("/dev/port", "rw");
		} catch (IOException e) {
			throw new EnvironmentException("Sem acesso às portas do teclado (/dev/port): " + e.getMessage());
		}
	}

	public static synchronized LowLevelIO get() {
		if (instance == null) {
			instance = new LowLevelIO();
		}
		return instance;
	}

	private int le(int porta) throws IOException {
		portas.seek(porta);
		// The mask keeps 0..255. A -1 from read() at end of file becomes 255.
		return portas.read() & 0xFF;
	}

	/**
	 * Escreve um byte na porta de dados quando o buffer de entrada do controlador esta livre.
	 */
	public synchronized void writePort(byte valor) {
		try {
			// Waits until the controller has taken the previous byte. stop() ends the wait.
			while (ativo && (le(STATUS_PORT) & ENTRADA_CHEIA) != 0) {
				Utils.sleep(1);
			}
			portas.seek(DATA_PORT);
			portas.write(valor);
		} catch (IOException e) {
			throw new EnvironmentException("Falha ao escrever na porta do teclado: " + e.getMessage());
		}
	}

	/**
	 * Espera o proximo scancode do teclado; -1 quando o acesso foi parado.
	 */
	public int readScancode() {
		while (ativo) {
			try {
				// The lock covers only the status and data pair, so the data byte read belongs to
				// the status just checked. writePort can still run between polls.
				synchronized (this) {
					if ((le(STATUS_PORT) & SAIDA_CHEIA) != 0) {
						return le(DATA_PORT);
					}
				}
			} catch (IOException e) {
				throw new EnvironmentException("Falha ao ler a porta do teclado: " + e.getMessage());
			}
			// Polls every 5 ms while no byte is pending.
			Utils.sleep(5);
		}
		return -1;
	}

	public synchronized void stop() {
		ativo = false;
		try {
			portas.close();
		} catch (IOException e) {
			// ja fechado
		}
		// The next get() opens the port file again.
		instance = null;
	}
}
