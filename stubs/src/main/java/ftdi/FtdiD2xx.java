package ftdi;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the FTDI D2XX native driver through which the Laurenti signal post is driven when
 * it is set up as a library device. Replaces the vendor's native library: there is no USB device
 * here, so the device keeps the bytes written to it (and prints them when the system property
 * ftdi.log is true).
 */
public class FtdiD2xx {

	private static final List<FtdiD2xx> ABERTOS = new ArrayList<>();

	private final int indice;
	private final List<Byte> recebidos = new ArrayList<>();
	private boolean aberto = true;

	private FtdiD2xx(int indice) {
		this.indice = indice;
	}

	/** Opens the device of the given index (0 = first FTDI device). */
	public static synchronized FtdiD2xx open(int indice) throws IOException {
		// Any index from 0 opens here; D2XX gives FT_DEVICE_NOT_FOUND when no device has that
		// index.
		if (indice < 0) {
			throw new IOException("FT_DEVICE_NOT_FOUND");
		}
		FtdiD2xx d = new FtdiD2xx(indice);
		ABERTOS.add(d);
		return d;
	}

	public synchronized void setBaudRate(int baud) throws IOException {
		verificaAberto();
	}

	public synchronized int write(byte[] dados) throws IOException {
		verificaAberto();
		for (byte b : dados) {
			recebidos.add(b);
		}
		if (Boolean.getBoolean("ftdi.log")) {
			System.out.println("[ftdi " + indice + "] " + new String(dados));
		}
		return dados.length;
	}

	public synchronized void close() {
		aberto = false;
		synchronized (FtdiD2xx.class) {
			ABERTOS.remove(this);
		}
	}

	public synchronized List<Byte> getRecebidos() {
		return Collections.unmodifiableList(new ArrayList<>(recebidos));
	}

	/** The devices open now, for checking what was sent to them. */
	public static synchronized List<FtdiD2xx> getAbertos() {
		return Collections.unmodifiableList(new ArrayList<>(ABERTOS));
	}

	private void verificaAberto() throws IOException {
		if (!aberto) {
			throw new IOException("FT_INVALID_HANDLE");
		}
	}
}
