package stubs.dispositivos;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Barcode reader stand-in on a serial pseudo-terminal: each code read goes out as its text and CR.
 * When the till drives it (ctrlOnOff) it is blocked by "D" and released by "E"; codes read while
 * blocked wait. Console: a line of digits is a code read; "sair".
 * Run: java stubs.dispositivos.LeitorCodigoBarras /tmp/pdv/ttyLeitor
 */
public class LeitorCodigoBarras extends DispositivoSerial {

	private final LinkedBlockingQueue<String> pendentes = new LinkedBlockingQueue<>();
	private volatile boolean bloqueado;

	public LeitorCodigoBarras(String porta) throws IOException {
		super(porta);
	}

	public boolean isBloqueado() {
		return bloqueado;
	}

	/** A code passed in front of the reader. */
	public synchronized void le(String codigo) throws IOException {
		pendentes.add(codigo);
		despacha();
	}

	private synchronized void despacha() throws IOException {
		while (!bloqueado && !pendentes.isEmpty()) {
			envia((pendentes.poll() + "\r").getBytes(StandardCharsets.US_ASCII));
		}
	}

	@Override
	protected void recebe(byte[] dados) throws IOException {
		for (byte b : dados) {
			if (b == 'D') {
				bloqueado = true;
				log("bloqueado");
			} else if (b == 'E') {
				bloqueado = false;
				log("liberado");
				despacha();
			}
		}
	}

	@Override
	protected void comando(String linha) throws IOException {
		le(linha);
		log("lido " + linha + (bloqueado ? " (aguardando liberação)" : ""));
	}

	public static void main(String[] args) throws IOException {
		new LeitorCodigoBarras(args.length > 0 ? args[0] : "/tmp/pdv/ttyLeitor").console();
	}
}
