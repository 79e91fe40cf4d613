package stubs.dispositivos;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * Scale stand-in on a serial pseudo-terminal. Toledo/generic protocol: on ENQ (05) it answers
 * STX, five digits of grams (net of the tare), ETX; "IIIII" while the weight is not stable and
 * "SSSSS" over capacity. DataLogic Magellan: on "W" it answers the weight in kg ("1.500") and CR,
 * "?" while unstable.
 * Console: "peso 1.250" (kg on the plate), "tara 0.100", "instavel", "estavel", "sair".
 * Run: java stubs.dispositivos.Balanca /tmp/pdv/ttyBalanca
 */
public class Balanca extends DispositivoSerial {

	static final byte ENQ = 0x05;
	static final byte STX = 0x02;
	static final byte ETX = 0x03;
	static final double CAPACIDADE_KG = 30.0;

	private volatile double pesoKg;
	private volatile double taraKg;
	private volatile boolean estavel = true;

	public Balanca(String porta) throws IOException {
		super(porta);
	}

	public void setPeso(double kg) {
		this.pesoKg = kg;
		this.estavel = true;
	}

	public void setTara(double kg) {
		this.taraKg = kg;
	}

	public void setEstavel(boolean estavel) {
		this.estavel = estavel;
	}

	/** The Toledo frame for the weight now: STX, 5 characters, ETX. */
	byte[] quadroToledo() {
		String corpo;
		double liquido = pesoKg - taraKg;
		if (pesoKg > CAPACIDADE_KG) {
			corpo = "SSSSS";
		} else if (!estavel) {
			corpo = "IIIII";
		} else {
			corpo = String.format("%05d", Math.max(0, Math.round(liquido * 1000)));
		}
		byte[] q = new byte[7];
		q[0] = STX;
		System.arraycopy(corpo.getBytes(StandardCharsets.US_ASCII), 0, q, 1, 5);
		q[6] = ETX;
		return q;
	}

	byte[] linhaMagellan() {
		String corpo = !estavel ? "?" : String.format(Locale.ROOT, "%.3f", Math.max(0, pesoKg - taraKg));
		return (corpo + "\r").getBytes(StandardCharsets.US_ASCII);
	}

	@Override
	protected void recebe(byte[] dados) throws IOException {
		for (byte b : dados) {
			if (b == ENQ) {
				envia(quadroToledo());
			} else if (b == 'W') {
				envia(linhaMagellan());
			}
		}
	}

	@Override
	protected void comando(String linha) {
		String[] p = linha.split("\\s+");
		switch (p[0]) {
			case "peso":
				setPeso(Double.parseDouble(p[1].replace(',', '.')));
				break;
			case "tara":
				setTara(Double.parseDouble(p[1].replace(',', '.')));
				break;
			case "instavel":
				setEstavel(false);
				break;
			case "estavel":
				setEstavel(true);
				break;
			default:
				throw new IllegalArgumentException(linha);
		}
		log(String.format(Locale.ROOT, "peso %.3f kg, tara %.3f kg, %s", pesoKg, taraKg, estavel ? "estável" : "instável"));
	}

	public static void main(String[] args) throws IOException {
		new Balanca(args.length > 0 ? args[0] : "/tmp/pdv/ttyBalanca").console();
	}
}
