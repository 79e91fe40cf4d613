package stubs.dispositivos;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Self-checkout conveyor stand-in (Laurenti protocol) on a serial pseudo-terminal. Commands
 * {S01T} move the goods, {S01S} ask the status, {S01R} reset an error; each is answered with a
 * 7-byte frame: {S01SO} ok, {S01SE} in error, {S01TE} the goods could not move (something blocks
 * the belt).
 * Console: "bloqueia" (an item blocks the belt), "libera", "erro", "sair".
 * Run: java stubs.dispositivos.Esteira /tmp/pdv/ttyEsteira
 */
public class Esteira extends DispositivoSerial {

	private final StringBuilder recebido = new StringBuilder();
	private volatile boolean bloqueada;
	private volatile boolean emErro;
	private volatile int transportes;

	public Esteira(String porta) throws IOException {
		super(porta);
	}

	public void setBloqueada(boolean bloqueada) {
		this.bloqueada = bloqueada;
	}

	public void setEmErro(boolean emErro) {
		this.emErro = emErro;
	}

	public int getTransportes() {
		return transportes;
	}

	String responde(String comando) {
		switch (comando) {
			case "{S01T}":
				if (bloqueada || emErro) {
					emErro = true;
					return "{S01TE}";
				}
				transportes++;
				return "{S01SO}";
			case "{S01S}":
				return emErro ? "{S01SE}" : "{S01SO}";
			case "{S01R}":
				emErro = false;
				return bloqueada ? "{S01SE}" : "{S01SO}";
			default:
				return null;
		}
	}

	@Override
	protected void recebe(byte[] dados) throws IOException {
		recebido.append(new String(dados, StandardCharsets.US_ASCII));
		int fim;
		while ((fim = recebido.indexOf("}")) >= 0) {
			int inicio = recebido.lastIndexOf("{", fim);
			String comando = inicio >= 0 ? recebido.substring(inicio, fim + 1) : "";
			recebido.delete(0, fim + 1);
			String resposta = responde(comando);
			if (resposta != null) {
				envia(resposta.getBytes(StandardCharsets.US_ASCII));
				log(comando + " -> " + resposta);
			}
		}
	}

	@Override
	protected void comando(String linha) {
		switch (linha) {
			case "bloqueia": bloqueada = true; break;
			case "libera": bloqueada = false; break;
			case "erro": emErro = true; break;
			default: throw new IllegalArgumentException(linha);
		}
		log((bloqueada ? "bloqueada" : "livre") + (emErro ? ", em erro" : ""));
	}

	public static void main(String[] args) throws IOException {
		new Esteira(args.length > 0 ? args[0] : "/tmp/pdv/ttyEsteira").console();
	}
}
