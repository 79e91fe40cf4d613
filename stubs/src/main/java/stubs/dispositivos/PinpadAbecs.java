package stubs.dispositivos;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * ABECS pinpad stand-in on a serial pseudo-terminal (19200 8N1). Link layer: CAN (18) is answered
 * with EOT (04); a packet is SYN (16), data with 16/17/13 escaped as 13 and byte+20h, ETB (17) and
 * the CRC-16/XMODEM of data+ETB big-endian; a good packet gets ACK (06) and a bad CRC NAK (15).
 * Data: CMD_ID (3 chars) and blocks of a 3-digit length and parameters (id X2, length X2, value).
 * It answers OPN, CLO (32-char message), DEX (SPE_DSPMSG 001B), MLI/MLR/MLE (loads a media file:
 * SPE_MFNAME 001E, SPE_MFINFO 001F, SPE_DATAIN 000F), DSI (shows it; a PNG QR code is decoded and
 * logged) and CEX (waits for a key; answers PP_EVENT 8040 "13" for cancel). Other commands get
 * RSP_STAT 018 (no such function).
 * Console: "cancela" (the customer presses cancel), "ok", "sair".
 * Run: java stubs.dispositivos.PinpadAbecs /tmp/pdv/ttyPinpad
 */
public class PinpadAbecs extends DispositivoSerial {

	static final int SYN = 0x16, ETB = 0x17, DC3 = 0x13, CAN = 0x18, EOT = 0x04, ACK = 0x06, NAK = 0x15;
	static final int ST_OK = 0, ST_NOFUNC = 18, ST_INVPARM = 11, ST_NOTOPEN = 15;

	private enum Estado { LIVRE, PACOTE, CRC1, CRC2 }

	private Estado estado = Estado.LIVRE;
	private final ByteArrayOutputStream pacote = new ByteArrayOutputStream();
	private boolean escape;
	private int crcRecebido;

	private volatile boolean aberto;
	private volatile String display = "";
	private volatile String qrCodeExibido;
	private final Map<String, byte[]> arquivos = new LinkedHashMap<>();
	private String arquivoCarregando;
	private ByteArrayOutputStream carga;
	private volatile boolean aguardandoEvento;
	private int pacotesRecebidos;

	public PinpadAbecs(String porta) throws IOException {
		super(porta);
	}

	public boolean isAberto() {
		return aberto;
	}

	public String getDisplay() {
		return display;
	}

	public String getQrCodeExibido() {
		return qrCodeExibido;
	}

	public boolean isAguardandoEvento() {
		return aguardandoEvento;
	}

	public synchronized int getPacotesRecebidos() {
		return pacotesRecebidos;
	}

	/** CRC-16/XMODEM (poly 1021, start 0). */
	static int crc16(byte[] dados, int off, int len, int crc) {
		for (int i = off; i < off + len; i++) {
			crc ^= (dados[i] & 0xFF) << 8;
			for (int b = 0; b < 8; b++) {
				crc = (crc & 0x8000) != 0 ? ((crc << 1) ^ 0x1021) & 0xFFFF : (crc << 1) & 0xFFFF;
			}
		}
		return crc;
	}

	/** The framed packet of the data: SYN, escaped data, ETB, CRC. */
	static byte[] enquadra(byte[] dados) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(SYN);
		for (byte d : dados) {
			int b = d & 0xFF;
			if (b == SYN || b == ETB || b == DC3) {
				out.write(DC3);
				out.write(b + 0x20);
			} else {
				out.write(b);
			}
		}
		out.write(ETB);
		int crc = crc16(new byte[] { ETB }, 0, 1, crc16(dados, 0, dados.length, 0));
		out.write(crc >> 8);
		out.write(crc & 0xFF);
		return out.toByteArray();
	}

	@Override
	protected synchronized void recebe(byte[] dados) throws IOException {
		for (byte d : dados) {
			int b = d & 0xFF;
			switch (estado) {
				case LIVRE:
					if (b == CAN) {
						aguardandoEvento = false;
						envia(new byte[] { EOT });
					} else if (b == SYN) {
						pacote.reset();
						escape = false;
						estado = Estado.PACOTE;
					}
					break;
				case PACOTE:
					if (b == ETB) {
						estado = Estado.CRC1;
					} else if (b == DC3) {
						escape = true;
					} else {
						pacote.write(escape ? b - 0x20 : b);
						escape = false;
					}
					break;
				case CRC1:
					crcRecebido = b << 8;
					estado = Estado.CRC2;
					break;
				case CRC2:
					crcRecebido |= b;
					estado = Estado.LIVRE;
					byte[] p = pacote.toByteArray();
					int crc = crc16(new byte[] { (byte) ETB }, 0, 1, crc16(p, 0, p.length, 0));
					if (crc != crcRecebido) {
						log(String.format("CRC inválido (%04X, esperado %04X): NAK", crcRecebido, crc));
						envia(new byte[] { NAK });
					} else {
						pacotesRecebidos++;
						envia(new byte[] { ACK });
						processa(p);
					}
					break;
				default:
					break;
			}
		}
	}

	/** The parameters of the blocks of a command (id -> value). */
	static Map<Integer, byte[]> parametros(byte[] p) {
		Map<Integer, byte[]> m = new LinkedHashMap<>();
		int i = 3;
		while (i + 3 <= p.length) {
			int tamBloco = Integer.parseInt(new String(p, i, 3, StandardCharsets.US_ASCII));
			i += 3;
			int fim = i + tamBloco;
			while (i + 4 <= fim) {
				int id = ((p[i] & 0xFF) << 8) | (p[i + 1] & 0xFF);
				int tam = ((p[i + 2] & 0xFF) << 8) | (p[i + 3] & 0xFF);
				byte[] v = new byte[tam];
				System.arraycopy(p, i + 4, v, 0, tam);
				m.put(id, v);
				i += 4 + tam;
			}
			i = fim;
		}
		return m;
	}

	private void processa(byte[] p) throws IOException {
		String cmd = new String(p, 0, 3, StandardCharsets.US_ASCII);
		Map<Integer, byte[]> par;
		switch (cmd) {
			case "OPN":
				aberto = true;
				responde(cmd, ST_OK, null);
				break;
			case "CLO":
				String msg = p.length > 6 ? new String(p, 6, p.length - 6, StandardCharsets.ISO_8859_1) : "";
				aberto = false;
				display = msg.trim();
				log("fechado, display: " + display);
				responde(cmd, ST_OK, null);
				break;
			case "DEX":
				par = parametros(p);
				// Only DEX refuses to run before OPN in this stub. In the ABECS protocol, commands
				// other than OPN are answered with ST_NOTOPEN while the pinpad is closed. Here
				// MLI, MLR, MLE, DSI and CEX run even when no OPN was received.
				if (!aberto) {
					responde(cmd, ST_NOTOPEN, null);
					break;
				}
				byte[] m = par.get(0x001B);
				display = m == null ? "" : new String(m, StandardCharsets.ISO_8859_1).replace('\r', '\n');
				qrCodeExibido = null;
				log("display: " + display.replace('\n', '|'));
				responde(cmd, ST_OK, null);
				break;
			case "MLI":
				par = parametros(p);
				arquivoCarregando = par.containsKey(0x001E) ? new String(par.get(0x001E), StandardCharsets.US_ASCII) : null;
				carga = new ByteArrayOutputStream();
				responde(cmd, arquivoCarregando == null ? ST_INVPARM : ST_OK, null);
				break;
			case "MLR":
				par = parametros(p);
				if (carga == null || !par.containsKey(0x000F)) {
					responde(cmd, ST_INVPARM, null);
					break;
				}
				carga.write(par.get(0x000F));
				responde(cmd, ST_OK, null);
				break;
			case "MLE":
				if (carga == null) {
					responde(cmd, ST_INVPARM, null);
					break;
				}
				arquivos.put(arquivoCarregando, carga.toByteArray());
				log("arquivo " + arquivoCarregando + " carregado (" + carga.size() + " bytes)");
				carga = null;
				responde(cmd, ST_OK, null);
				break;
			case "DSI":
				par = parametros(p);
				byte[] nome = par.get(0x001E);
				byte[] arq = nome == null ? null : arquivos.get(new String(nome, StandardCharsets.US_ASCII));
				if (arq == null) {
					responde(cmd, ST_INVPARM, null);
					break;
				}
				qrCodeExibido = decodificaQr(arq);
				log("imagem exibida" + (qrCodeExibido == null ? "" : ", QR Code: " + qrCodeExibido));
				responde(cmd, ST_OK, null);
				break;
			// The stub ignores CEX's parameters, such as the events to wait for and the timeout.
			// It waits with no time limit until "cancela" or "ok" is typed, or a CAN arrives. A
			// real ABECS pinpad honours those options and ends the wait on timeout.
			case "CEX":
				aguardandoEvento = true;
				log("aguardando tecla");
				break;
			default:
				responde(cmd, ST_NOFUNC, null);
		}
	}

	private static String decodificaQr(byte[] png) {
		try {
			BufferedImage img = ImageIO.read(new ByteArrayInputStream(png));
			if (img == null) {
				return null;
			}
			int[] rgb = img.getRGB(0, 0, img.getWidth(), img.getHeight(), null, 0, img.getWidth());
			return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(img.getWidth(), img.getHeight(), rgb)))).getText();
		} catch (Exception e) {
			return null;
		}
	}

	private void responde(String id, int status, byte[] bloco) throws IOException {
		ByteArrayOutputStream r = new ByteArrayOutputStream();
		r.write((id + String.format("%03d", status)).getBytes(StandardCharsets.US_ASCII));
		if (bloco != null) {
			r.write(String.format("%03d", bloco.length).getBytes(StandardCharsets.US_ASCII));
			r.write(bloco);
		}
		envia(enquadra(r.toByteArray()));
	}

	/** A key pressed while CEX waits: "13" cancel, "00" OK. */
	public synchronized void pressiona(String codigoEvento) throws IOException {
		if (!aguardandoEvento) {
			log("tecla sem comando esperando");
			return;
		}
		aguardandoEvento = false;
		byte[] v = codigoEvento.getBytes(StandardCharsets.US_ASCII);
		byte[] bloco = new byte[4 + v.length];
		bloco[0] = (byte) 0x80;
		bloco[1] = 0x40;
		bloco[2] = 0;
		bloco[3] = (byte) v.length;
		System.arraycopy(v, 0, bloco, 4, v.length);
		responde("CEX", ST_OK, bloco);
	}

	@Override
	protected void comando(String linha) throws IOException {
		switch (linha) {
			case "cancela":
				pressiona("13");
				break;
			case "ok":
				pressiona("00");
				break;
			default:
				throw new IllegalArgumentException(linha);
		}
	}

	public static void main(String[] args) throws IOException {
		new PinpadAbecs(args.length > 0 ? args[0] : "/tmp/pdv/ttyPinpad").console();
	}
}
