/*
 * Drives the pinpad over the superclass's ABECS connection. Every public display call first stops
 * any pending key wait and only then sends its commands, so a new screen never runs alongside a
 * waiting CEX. exibirQrcode renders the QR code to PNG, uploads it in blocks and starts a daemon
 * thread that repeats CEX until it is stopped, the cancel key is pressed or an error occurs.
 * aguardandoTecla and esperaTecla are the shared state; they are changed under this object's
 * monitor, which envia also holds.
 */
package daldanor.dispositivos.pinpad;

import br.com.alvonia.gpinpad.AbecsBuffer;
import br.com.alvonia.gpinpad.PP_EVENT;
import br.com.alvonia.gpinpad.Response;
import br.com.alvonia.gpinpad.SPE_CEXOPT;
import br.com.alvonia.gpinpad.SPE_DATAIN;
import br.com.alvonia.gpinpad.SPE_DSPMSG;
import br.com.alvonia.gpinpad.SPE_MFINFO;
import br.com.alvonia.gpinpad.SPE_MFNAME;
import br.com.alvonia.gpinpad.SPE_TIMEOUT;
import br.com.alvonia.gpinpad.TimeoutException;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import daldanor.common.log.DaldanorLogger;
import daldanor.dispositivos.alvonia.DaldanorPinpadAlvonia;
import daldanor.entidades.PdvDispositivo;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Locale;

import javax.imageio.ImageIO;

/**
 * Alvonia pinpad: opens (OPN) and closes (CLO) the session, writes messages (DEX) and shows the PIX
 * QR code as an image loaded into it (MLI/MLR/MLE) and displayed (DSI). While the QR code is shown
 * it waits for a key (CEX); the cancel key runs the action set with setExecute.
 */
public class DaldanorPinpadAlvoniaImpl extends DaldanorPinpadAlvonia {

	/**
	 * Parameter id under which a CEX reply carries the key event.
	 */
	static final int PP_EVENT_ID = 0x8040;
	/**
	 * Name under which the QR code image is stored in the pinpad and then displayed.
	 */
	static final String ARQUIVO_QRCODE = "QRCODE";
	/**
	 * Width and height, in pixels, asked of the QR encoder.
	 */
	static final int TAMANHO_QRCODE = 200;
	/**
	 * Maximum number of image bytes sent per MLR command.
	 */
	static final int TAMANHO_BLOCO = 256;
	/**
	 * Text shown by CLO. Its length is written in a 3-digit field ahead of it, so it must stay
	 * below 1000 characters.
	 */
	static final String MENSAGEM_FECHAMENTO = "        PDV FECHADO             ";

	/**
	 * True while the key wait should go on. It is volatile because the wait thread reads it while
	 * other threads clear it.
	 */
	private volatile boolean aguardandoTecla;
	/**
	 * Current wait thread, or null. It is replaced only under this object's lock.
	 */
	private Thread esperaTecla;

	public DaldanorPinpadAlvoniaImpl(PdvDispositivo pdvDispositivo) {
		super(pdvDispositivo);
	}

	@Override
	public boolean iniciaPinpad() {
		try {
			// Returns true only on an OK reply. On any exception the port is closed, so the next
			// call opens it again.
			Response r = envia(new Comando("OPN", false));
			return r != null && r.getStatus() == Response.Status.OK;
		} catch (Exception e) {
			DaldanorLogger.error("Erro ao abrir o pinpad", e);
			fechaConexao();
			return false;
		}
	}

	@Override
	public void fechaPinpad() {
		// Stops the wait first, so no CEX is pending when CLO is sent.
		paraEsperaTecla();
		// When no connection was ever opened, no CLO is sent.
		if (conexao == null) {
			return;
		}
		try {
			// CLO is built by hand as the id, a 3-digit length and then the text, instead of
			// through the parameter builder.
			AbecsBuffer clo = new AbecsBuffer();
			clo.writeA(3, "CLO");
			clo.writeN(3, MENSAGEM_FECHAMENTO.length());
			clo.writeS(MENSAGEM_FECHAMENTO.length(), MENSAGEM_FECHAMENTO);
			envia(new Comando("CLO", clo));
		} catch (Exception e) {
			DaldanorLogger.error("Erro ao fechar o pinpad", e);
		} finally {
			// The port is released even when CLO fails.
			fechaConexao();
		}
	}

	@Override
	public void escreverPinpad(String texto) {
		paraEsperaTecla();
		try {
			// The text is first reduced to printable ASCII with CR line breaks and cut to 128
			// characters. Failures are only logged.
			envia(new Comando("DEX", false, new SPE_DSPMSG(ajustaMensagem(texto))));
		} catch (Exception e) {
			DaldanorLogger.error("Erro ao escrever no pinpad", e);
		}
	}

	@Override
	public void exibirQrcode(double valor, String qrcode) {
		paraEsperaTecla();
		try {
			// Uses pt-BR formatting, so 12.5 shows as "PIX R$ 12,50".
			envia(new Comando("DEX", false, new SPE_DSPMSG(String.format(new Locale("pt", "BR"), "PIX R$ %.2f\rLeia o QR Code", valor))));
			byte[] png = geraImagem(qrcode);
			// MLI announces the file: its name, then "PNG" and the byte count in nine digits. For
			// example, 1234 bytes give "PNG000001234".
			envia(new Comando("MLI", false, new SPE_MFNAME(ARQUIVO_QRCODE), new SPE_MFINFO(String.format("PNG%09d", png.length))));
			// Sends the image 256 bytes at a time, and the last block may be shorter: 600 bytes go
			// as 256, 256 and 88.
			for (int i = 0; i < png.length; i += TAMANHO_BLOCO) {
				envia(new Comando("MLR", false, new SPE_DATAIN(Arrays.copyOfRange(png, i, Math.min(png.length, i + TAMANHO_BLOCO)))));
			}
			// MLE ends the upload and DSI shows the stored file. Any exception before this point
			// skips the key wait.
			envia(new Comando("MLE", false));
			envia(new Comando("DSI", false, new SPE_MFNAME(ARQUIVO_QRCODE)));
			iniciaEsperaTecla();
		} catch (Exception e) {
			DaldanorLogger.error("Erro ao exibir o QR Code no pinpad", e);
		}
	}

	@Override
	public void close() {
		// Closing the device is the same as closing the pinpad session.
		fechaPinpad();
	}

	static byte[] geraImagem(String qrcode) throws WriterException, IOException {
		BitMatrix matriz = new QRCodeWriter().encode(qrcode, BarcodeFormat.QR_CODE, TAMANHO_QRCODE, TAMANHO_QRCODE);
		// Set matrix bits become black and the others white, in a one-bit image that ImageIO
		// writes as PNG.
		BufferedImage imagem = new BufferedImage(matriz.getWidth(), matriz.getHeight(), BufferedImage.TYPE_BYTE_BINARY);
		for (int y = 0; y < matriz.getHeight(); y++) {
			for (int x = 0; x < matriz.getWidth(); x++) {
				imagem.setRGB(x, y, matriz.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(imagem, "png", out);
		return out.toByteArray();
	}

	/** The display takes printable ASCII; a line break is a CR. */
	static String ajustaMensagem(String texto) {
		// Removes accents by NFD decomposition and deleting the marks, turns CRLF and LF into CR,
		// and replaces any other character outside printable ASCII with a space. For example,
		// "Ação\nOK" becomes "Acao\rOK", and null becomes "".
		String s = java.text.Normalizer.normalize(texto == null ? "" : texto, java.text.Normalizer.Form.NFD)
				.replaceAll("\\p{M}", "").replace("\r\n", "\r").replace('\n', '\r').replaceAll("[^\\x20-\\x7E\\r]", " ");
		// The display text is cut to its first 128 characters.
		return s.length() > 128 ? s.substring(0, 128) : s;
	}

	/**
	 * Each wait gets a new daemon thread, so a pending wait does not keep the JVM alive.
	 */
	private synchronized void iniciaEsperaTecla() {
		aguardandoTecla = true;
		esperaTecla = new Thread(this::esperaTecla, "pinpad-cex");
		esperaTecla.setDaemon(true);
		esperaTecla.start();
	}

	/** CEX for a key, again and again; the cancel key ends the wait and runs the execute action. */
	private void esperaTecla() {
		while (aguardandoTecla) {
			// A new CEX is built for each round of the loop.
			Comando cex = new Comando("CEX", true, new SPE_CEXOPT("100000"), new SPE_TIMEOUT(30));
			try {
				// The send happens under the lock and checks the flag again, so a stop between the
				// loop test and the send skips it. The read happens outside the lock, so other
				// callers can take the monitor.
				synchronized (this) {
					if (!aguardandoTecla) {
						return;
					}
					cex.send(abreConexao());
				}
				Response r = null;
				// Read timeouts and NTM replies count as no answer yet, so reading goes on until a
				// real reply arrives or the flag is cleared.
				while (aguardandoTecla && r == null) {
					try {
						r = cex.readResponse(conexao);
					} catch (TimeoutException e) {
						r = null;
					}
					if (r != null && "NTM".equals(r.getId())) {
						r = null;
					}
				}
				// r is still null here only when the wait was stopped.
				if (r == null) {
					return;
				}
				// Only an OK reply with a cancel-key event ends the wait and calls execute.get().
				// Any other reply leads to another CEX.
				if (r.getStatus() == Response.Status.OK) {
					PP_EVENT evento = r.getFirstParameter(PP_EVENT_ID);
					if (evento != null && evento.getType() == PP_EVENT.Type.KEY_CANCEL) {
						aguardandoTecla = false;
						if (execute != null) {
							execute.get();
						}
					}
				}
			} catch (Exception e) {
				// An error is logged only while the wait was still wanted. In either case the loop
				// ends.
				if (aguardandoTecla) {
					DaldanorLogger.error("Erro aguardando tecla do pinpad", e);
				}
				aguardandoTecla = false;
			}
		}
	}

	private void paraEsperaTecla() {
		Thread t;
		// Takes the thread and clears the flag under the lock. Returns at once when no wait is
		// active.
		synchronized (this) {
			t = esperaTecla;
			esperaTecla = null;
			if (!aguardandoTecla && t == null) {
				return;
			}
			aguardandoTecla = false;
		}
		try {
			// A CAN is sent only when the connection reports that it is locked.
			if (conexao != null && conexao.isLocked()) {
				conexao.sendCAN();
			}
		} catch (IOException e) {
			DaldanorLogger.error("Erro ao cancelar a espera do pinpad", e);
		}
		// The wait thread can get here itself through execute, and joining itself would only stall
		// for the full timeout. Any other wait thread is given at most 5 seconds.
		if (t != null && t != Thread.currentThread()) {
			try {
				t.join(5000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}
}
