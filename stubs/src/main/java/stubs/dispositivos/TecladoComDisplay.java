package stubs.dispositivos;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Serial keyboard with a 2 x 40 display (Fourth 65 protocol) on a serial pseudo-terminal. Each
 * key pressed goes out as one byte, its key code. The till drives the display with frames
 * STX(02) command... DC4(14) XOR-of-all: cursor 50 30|31 (30+column) 4D, text 5A 32 <UTF-8>,
 * clear 5A 32 0C, keys on 5A 35 30 30, keys off 5A 31. A frame with a wrong XOR is ignored.
 * Console: "tecla 55" (a key code), "digita 123" (the characters as key codes), "sair".
 * Run: java stubs.dispositivos.TecladoComDisplay /tmp/pdv/ttyTeclado
 */
public class TecladoComDisplay extends DispositivoSerial {

	static final int COLUNAS = 40;
	static final byte STX = 0x02;
	static final byte DC4 = 0x14;

	private final char[][] linhas = new char[2][COLUNAS];
	private final ByteArrayOutputStream quadro = new ByteArrayOutputStream();
	private boolean dentroQuadro;
	private boolean esperaXor;
	private int linha;
	private int coluna;
	private volatile boolean teclasHabilitadas = true;

	public TecladoComDisplay(String porta) throws IOException {
		super(porta);
		limpa();
	}

	private void limpa() {
		for (char[] l : linhas) {
			Arrays.fill(l, ' ');
		}
		linha = 0;
		coluna = 0;
	}

	public synchronized String getLinha(int n) {
		return new String(linhas[n - 1]);
	}

	public boolean isTeclasHabilitadas() {
		return teclasHabilitadas;
	}

	/** A key pressed: its code goes to the till while keys are on. */
	public void pressiona(int codigo) throws IOException {
		if (!teclasHabilitadas) {
			log("tecla " + codigo + " ignorada: teclado desabilitado");
			return;
		}
		envia(new byte[] { (byte) codigo });
	}

	@Override
	protected synchronized void recebe(byte[] dados) {
		for (byte b : dados) {
			if (esperaXor) {
				esperaXor = false;
				dentroQuadro = false;
				byte[] q = quadro.toByteArray();
				byte x = 0;
				for (byte c : q) {
					x ^= c;
				}
				if (x == b) {
					executa(Arrays.copyOfRange(q, 1, q.length - 1));
				} else {
					log(String.format("quadro descartado: XOR %02X, esperado %02X", b, x));
				}
			} else if (b == STX && !dentroQuadro) {
				quadro.reset();
				quadro.write(b);
				dentroQuadro = true;
			} else if (dentroQuadro) {
				quadro.write(b);
				if (b == DC4) {
					esperaXor = true;
				}
			}
		}
	}

	private void executa(byte[] c) {
		if (c.length >= 4 && c[0] == 0x50 && c[3] == 0x4D) {
			linha = c[1] == 0x30 ? 0 : 1;
			coluna = Math.max(0, Math.min(COLUNAS - 1, c[2] - 0x30));
		} else if (c.length >= 2 && c[0] == 0x5A && c[1] == 0x32) {
			if (c.length == 3 && c[2] == 0x0C) {
				limpa();
			} else {
				String texto = new String(c, 2, c.length - 2, StandardCharsets.UTF_8);
				for (char ch : texto.toCharArray()) {
					if (coluna < COLUNAS) {
						linhas[linha][coluna++] = ch;
					}
				}
			}
			log("display |" + getLinha(1) + "|" + getLinha(2) + "|");
		} else if (c.length == 4 && c[0] == 0x5A && c[1] == 0x35) {
			teclasHabilitadas = true;
		} else if (c.length == 2 && c[0] == 0x5A && c[1] == 0x31) {
			teclasHabilitadas = false;
		}
	}

	@Override
	protected void comando(String linha) throws IOException {
		String[] p = linha.split("\\s+", 2);
		if (p[0].equals("tecla")) {
			pressiona(Integer.parseInt(p[1]));
		} else if (p[0].equals("digita")) {
			for (char ch : p[1].toCharArray()) {
				pressiona(ch);
			}
		} else {
			throw new IllegalArgumentException(linha);
		}
	}

	public static void main(String[] args) throws IOException {
		new TecladoComDisplay(args.length > 0 ? args[0] : "/tmp/pdv/ttyTeclado").console();
	}
}
