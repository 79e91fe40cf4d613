package stubs.dispositivos;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * ESC/POS thermal printer with a cash drawer, listening on 127.0.0.1:<port> (replaces a network
 * printer such as an Epson TM-T20 on port 9100). It keeps what it prints as text: each line, with
 * [QRCODE ...], [CODIGO BARRAS ...], [IMAGEM wxh] and ------ CORTE ------ marks; the slips go to
 * stdout and, when a file is given, are appended to it. Text is read in code page 850.
 * It answers the real-time status query DLE EOT n (10 04 n) with one byte: n=1 drawer (bit 2,
 * set while open) and offline (bit 3); n=2 cover open (bit 2) and paper end (bit 5); n=4 paper
 * near end (bits 2,3) and paper end (bits 5,6). ESC p opens the drawer, which stays open until
 * "fecha" is typed (or for the seconds given as third argument).
 * Console: "fecha", "abre", "poucopapel", "sempapel", "papel", "tampa", "offline", "online", "sair".
 * Run: java stubs.dispositivos.ImpressoraEscPos 9100 [arquivo.txt] [segundosGavetaAberta]
 */
public class ImpressoraEscPos implements AutoCloseable {

	static final Charset CP850 = Charset.forName("IBM850");

	private final ServerSocket servidor;
	private final PrintStream arquivo;
	private final long gavetaAbertaMs;
	private final List<String> cupons = Collections.synchronizedList(new ArrayList<>());
	private final StringBuilder cupomAtual = new StringBuilder();
	private volatile boolean gavetaAberta;
	private volatile long gavetaAbertaEm;
	private volatile int aberturasGaveta;
	private volatile boolean poucoPapel;
	private volatile boolean semPapel;
	private volatile boolean tampaAberta;
	private volatile boolean offline;

	public ImpressoraEscPos(int porta, String arquivo, long gavetaAbertaSegundos) throws IOException {
		this.servidor = new ServerSocket(porta, 10, InetAddress.getByName("127.0.0.1"));
		this.arquivo = arquivo == null ? null : new PrintStream(new FileOutputStream(arquivo, true), true, "UTF-8");
		this.gavetaAbertaMs = gavetaAbertaSegundos * 1000;
		Thread t = new Thread(this::aceita, "impressora-escpos");
		t.setDaemon(true);
		t.start();
	}

	public int getPorta() {
		return servidor.getLocalPort();
	}

	/** The slips printed so far (each ends at a cut). */
	public List<String> getCupons() {
		synchronized (cupons) {
			return new ArrayList<>(cupons);
		}
	}

	/** Text printed since the last cut. */
	public synchronized String getTextoPendente() {
		return cupomAtual.toString();
	}

	public boolean isGavetaAberta() {
		if (gavetaAberta && gavetaAbertaMs > 0 && System.currentTimeMillis() - gavetaAbertaEm > gavetaAbertaMs) {
			gavetaAberta = false;
		}
		return gavetaAberta;
	}

	public int getAberturasGaveta() {
		return aberturasGaveta;
	}

	public void setGavetaAberta(boolean aberta) {
		gavetaAberta = aberta;
		gavetaAbertaEm = System.currentTimeMillis();
	}

	public void setPoucoPapel(boolean v) {
		poucoPapel = v;
	}

	public void setSemPapel(boolean v) {
		semPapel = v;
	}

	public void setTampaAberta(boolean v) {
		tampaAberta = v;
	}

	public void setOffline(boolean v) {
		offline = v;
	}

	private void aceita() {
		while (!servidor.isClosed()) {
			try {
				Socket s = servidor.accept();
				Thread t = new Thread(() -> atende(s), "impressora-conexao");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				return;
			}
		}
	}

	/** The status byte answered to DLE EOT n. */
	byte status(int n) {
		int b = 0x12;
		switch (n) {
			case 1:
				if (isGavetaAberta()) b |= 0x04;
				if (offline) b |= 0x08;
				break;
			case 2:
				if (tampaAberta) b |= 0x04;
				if (semPapel) b |= 0x20;
				break;
			case 4:
				if (poucoPapel || semPapel) b |= 0x0C;
				if (semPapel) b |= 0x60;
				break;
			default:
				break;
		}
		return (byte) b;
	}

	private void atende(Socket s) {
		try (Socket socket = s; InputStream in = socket.getInputStream(); OutputStream out = socket.getOutputStream()) {
			Leitor l = new Leitor(in);
			ByteArrayOutputStream linha = new ByteArrayOutputStream();
			int c;
			while ((c = l.le()) >= 0) {
				switch (c) {
					case 0x0A:
						fimLinha(linha);
						break;
					case 0x0C: // FF: end of page mode
						fimLinha(linha);
						break;
					case 0x10: { // DLE
						int c2 = l.le();
						if (c2 == 0x04) {
							out.write(status(l.le()));
							out.flush();
						}
						break;
					}
					case 0x1B: // ESC
						esc(l, linha);
						break;
					case 0x1D: // GS
						gs(l, linha);
						break;
					default:
						if (c >= 0x20) {
							linha.write(c);
						}
				}
			}
			fimLinha(linha);
		} catch (IOException e) {
			// connection closed by the till
		}
	}

	private void esc(Leitor l, ByteArrayOutputStream linha) throws IOException {
		int cmd = l.le();
		switch (cmd) {
			case '@':
				break;
			// ESC t picks the character code table on a printer; here its byte is dropped like the
			// others, and text is always decoded as code page 850.
			case 't': case '!': case 'a': case '3': case 'E': case 'M': case 'd': case 'J':
				l.le();
				break;
			// ESC L and ESC S switch page mode on and off on a printer; here text is kept line by
			// line either way.
			case 'L': case 'S':
				break;
			case 'W':
				l.pula(8);
				break;
			case 'p':
				l.pula(3);
				// A printer only pulses the drawer connector; here the drawer reads as open until
				// it is closed by hand or by the timeout.
				setGavetaAberta(true);
				aberturasGaveta++;
				registra("[GAVETA ABERTA]");
				break;
			default:
				break;
		}
	}

	private void gs(Leitor l, ByteArrayOutputStream linha) throws IOException {
		int cmd = l.le();
		switch (cmd) {
			case '(': {
				int fn = l.le();
				int pL = l.le(), pH = l.le();
				byte[] dados = l.lePedaco(pL + (pH << 8));
				if (fn == 'k' && dados.length >= 3 && dados[1] == 0x50) {
					qrPendente = new String(dados, 3, dados.length - 3, StandardCharsets.ISO_8859_1);
				} else if (fn == 'k' && dados.length >= 2 && dados[1] == 0x51 && qrPendente != null) {
					fimLinha(linha);
					registra("[QRCODE " + qrPendente + "]");
					qrPendente = null;
				}
				break;
			}
			case 'k': {
				int m = l.le();
				String codigo;
				if (m <= 6) {
					ByteArrayOutputStream b = new ByteArrayOutputStream();
					int x;
					while ((x = l.le()) > 0) {
						b.write(x);
					}
					codigo = b.toString("ISO-8859-1");
				} else {
					// Every length-prefixed symbology is read as CODE128 here; on a printer m
					// names the symbology, and only 73 is CODE128.
					byte[] d = l.lePedaco(l.le());
					codigo = code128(d);
				}
				fimLinha(linha);
				registra("[CODIGO BARRAS " + codigo + "]");
				break;
			}
			case 'v': {
				l.le();
				int xL = l.le(), xH = l.le(), yL = l.le(), yH = l.le();
				int bytesLinha = xL + (xH << 8), altura = yL + (yH << 8);
				l.pula(bytesLinha * altura);
				fimLinha(linha);
				registra("[IMAGEM " + (bytesLinha * 8) + "x" + altura + "]");
				break;
			}
			case 'V': {
				int m = l.le();
				if (m == 'A' || m == 'B' || m == 65 || m == 66) {
					l.le();
				}
				fimLinha(linha);
				corta();
				break;
			}
			case 'w': case 'h': case 'f': case 'H': case '!':
				l.le();
				break;
			default:
				break;
		}
	}

	private String qrPendente;

	/** CODE128 data: {B text, or {C and one byte per pair of digits. */
	static String code128(byte[] d) {
		if (d.length >= 2 && d[0] == '{' && d[1] == 'C') {
			StringBuilder sb = new StringBuilder();
			for (int i = 2; i < d.length; i++) {
				sb.append(String.format("%02d", d[i] & 0xFF));
			}
			return sb.toString();
		}
		int ini = d.length >= 2 && d[0] == '{' ? 2 : 0;
		return new String(d, ini, d.length - ini, StandardCharsets.ISO_8859_1);
	}

	private synchronized void fimLinha(ByteArrayOutputStream linha) {
		if (linha.size() == 0) {
			return;
		}
		registra(new String(linha.toByteArray(), CP850));
		linha.reset();
	}

	private synchronized void registra(String texto) {
		cupomAtual.append(texto).append('\n');
	}

	private synchronized void corta() {
		String cupom = cupomAtual.toString();
		cupomAtual.setLength(0);
		cupons.add(cupom);
		String saida = cupom + "------ CORTE ------";
		System.out.println(saida);
		System.out.flush();
		if (arquivo != null) {
			arquivo.println(saida);
		}
	}

	@Override
	public void close() throws IOException {
		servidor.close();
		if (arquivo != null) {
			arquivo.close();
		}
	}

	/** Byte reader over the connection. */
	private static final class Leitor {
		private final InputStream in;

		Leitor(InputStream in) {
			this.in = in;
		}

		int le() throws IOException {
			return in.read();
		}

		byte[] lePedaco(int n) throws IOException {
			byte[] b = new byte[Math.max(0, n)];
			int lido = 0;
			while (lido < b.length) {
				int r = in.read(b, lido, b.length - lido);
				if (r < 0) {
					break;
				}
				lido += r;
			}
			return b;
		}

		void pula(int n) throws IOException {
			lePedaco(n);
		}
	}

	public static void main(String[] args) throws IOException {
		int porta = args.length > 0 ? Integer.parseInt(args[0]) : 9100;
		ImpressoraEscPos imp = new ImpressoraEscPos(porta, args.length > 1 ? args[1] : null, args.length > 2 ? Long.parseLong(args[2]) : 0);
		System.out.println("[ImpressoraEscPos] 127.0.0.1:" + imp.getPorta());
		java.io.BufferedReader r = new java.io.BufferedReader(new java.io.InputStreamReader(System.in));
		String linha;
		while ((linha = r.readLine()) != null && !linha.trim().equals("sair")) {
			switch (linha.trim()) {
				case "fecha": imp.setGavetaAberta(false); break;
				case "abre": imp.setGavetaAberta(true); break;
				case "poucopapel": imp.setPoucoPapel(true); break;
				case "sempapel": imp.setSemPapel(true); break;
				case "papel": imp.setPoucoPapel(false); imp.setSemPapel(false); break;
				case "tampa": imp.setTampaAberta(!imp.tampaAberta); break;
				case "offline": imp.setOffline(true); break;
				case "online": imp.setOffline(false); break;
				default: break;
			}
			System.out.println("[ImpressoraEscPos] gaveta " + (imp.isGavetaAberta() ? "aberta" : "fechada"));
		}
		if (linha == null) {
			while (true) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					break;
				}
			}
		}
		imp.close();
	}
}
