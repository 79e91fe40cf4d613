package stubs.dispositivos;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;

/**
 * Base of the serial device stand-ins: starts socat with a pseudo-terminal pair, links the till's
 * end at the given path and the device's end at path + ".dispositivo", then answers the bytes
 * the till writes. The till opens the path like a serial port (RXTX needs it listed in
 * -Dgnu.io.rxtx.SerialPorts).
 */
public abstract class DispositivoSerial implements Closeable {

	private final String portaPdv;
	private final String portaDispositivo;
	private final Process socat;
	private final FileInputStream entrada;
	private final FileOutputStream saida;
	private volatile boolean ativo = true;

	protected DispositivoSerial(String portaPdv) throws IOException {
		this.portaPdv = portaPdv;
		this.portaDispositivo = portaPdv + ".dispositivo";
		new File(portaPdv).delete();
		new File(portaDispositivo).delete();
		File pai = new File(portaPdv).getAbsoluteFile().getParentFile();
		if (pai != null) {
			pai.mkdirs();
		}
		socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + portaPdv, "pty,raw,echo=0,link=" + portaDispositivo)
				.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		long limite = System.currentTimeMillis() + 5000;
		while (!(new File(portaPdv).exists() && new File(portaDispositivo).exists())) {
			if (System.currentTimeMillis() > limite || !socat.isAlive()) {
				socat.destroy();
				throw new IOException("socat não criou " + portaPdv);
			}
			dorme(20);
		}
		entrada = new FileInputStream(portaDispositivo);
		saida = new FileOutputStream(portaDispositivo);
		Thread leitor = new Thread(this::le, getClass().getSimpleName() + "-leitura");
		leitor.setDaemon(true);
		leitor.start();
	}

	private void le() {
		byte[] buf = new byte[4096];
		try {
			int n;
			while (ativo && (n = entrada.read(buf)) >= 0) {
				if (n > 0) {
					recebe(Arrays.copyOf(buf, n));
				}
			}
		} catch (IOException e) {
			if (ativo) {
				log("leitura encerrada: " + e.getMessage());
			}
		}
	}

	/** Bytes written by the till. */
	protected abstract void recebe(byte[] dados) throws IOException;

	/** A line typed on the console of the stand-in. */
	protected abstract void comando(String linha) throws IOException;

	protected synchronized void envia(byte[] dados) throws IOException {
		saida.write(dados);
		saida.flush();
	}

	public String getPortaPdv() {
		return portaPdv;
	}

	protected void log(String msg) {
		System.out.println("[" + getClass().getSimpleName() + "] " + msg);
		System.out.flush();
	}

	@Override
	public void close() {
		ativo = false;
		socat.destroy();
		try {
			entrada.close();
		} catch (IOException e) {
			// closing
		}
		try {
			saida.close();
		} catch (IOException e) {
			// closing
		}
	}

	/** Reads console lines until end of input (or "sair"), handing each one to comando. */
	protected void console() throws IOException {
		log("porta do PDV: " + portaPdv);
		BufferedReader r = new BufferedReader(new InputStreamReader(System.in));
		String linha;
		while ((linha = r.readLine()) != null) {
			linha = linha.trim();
			if (linha.equals("sair")) {
				break;
			}
			if (!linha.isEmpty()) {
				try {
					comando(linha);
				} catch (RuntimeException e) {
					log("comando inválido: " + e.getMessage());
				}
			}
		}
		if (linha == null) {
			// no console: keep serving until killed
			while (ativo) {
				dorme(1000);
			}
		}
		close();
	}

	protected static void dorme(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
