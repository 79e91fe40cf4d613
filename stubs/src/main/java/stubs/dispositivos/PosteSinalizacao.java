package stubs.dispositivos;

import java.io.IOException;

/**
 * Signal post stand-in on a serial pseudo-terminal: three lights switched by ASCII commands.
 * Generic model: "1"/"2" green on/off, "3"/"4" yellow on/off, "5"/"6" red on/off. Laurenti model
 * (second argument "laurenti"): "0" all off, "1"/"2"/"3" green/yellow/red on.
 * Run: java stubs.dispositivos.PosteSinalizacao /tmp/pdv/ttyPoste [generico|laurenti]
 */
public class PosteSinalizacao extends DispositivoSerial {

	private final boolean laurenti;
	private volatile boolean verde;
	private volatile boolean amarelo;
	private volatile boolean vermelho;

	public PosteSinalizacao(String porta, boolean laurenti) throws IOException {
		super(porta);
		this.laurenti = laurenti;
	}

	public String getEstado() {
		return (verde ? "VERDE " : "") + (amarelo ? "AMARELO " : "") + (vermelho ? "VERMELHO" : "");
	}

	public boolean isVerde() {
		return verde;
	}

	public boolean isAmarelo() {
		return amarelo;
	}

	public boolean isVermelho() {
		return vermelho;
	}

	@Override
	protected void recebe(byte[] dados) {
		for (byte b : dados) {
			if (laurenti) {
				switch (b) {
					case '0': verde = false; amarelo = false; vermelho = false; break;
					case '1': verde = true; break;
					case '2': amarelo = true; break;
					case '3': vermelho = true; break;
					default: continue;
				}
			} else {
				switch (b) {
					case '1': verde = true; break;
					case '2': verde = false; break;
					case '3': amarelo = true; break;
					case '4': amarelo = false; break;
					case '5': vermelho = true; break;
					case '6': vermelho = false; break;
					default: continue;
				}
			}
			log("luzes: " + (getEstado().isEmpty() ? "apagadas" : getEstado().trim()));
		}
	}

	@Override
	protected void comando(String linha) {
		log("luzes: " + getEstado());
	}

	public static void main(String[] args) throws IOException {
		new PosteSinalizacao(args.length > 0 ? args[0] : "/tmp/pdv/ttyPoste", args.length > 1 && args[1].equalsIgnoreCase("laurenti")).console();
	}
}
