/*
 * Drives a keyboard with a display over a port created by PdvFabrica. Each display command is
 * framed between start and end sentinels, given an XOR checksum and written with retries, while
 * values read from the port are parsed as numbers and forwarded as key codes. The constructor sets
 * the read callback, opens the port and clears the display, and only then starts the display job.
 * Every public command first checks that the port exists.
 */
package daldanor.dispositivos.teclados;

import daldanor.common.exceptions.ApplicationException;
import daldanor.common.utils.Utils;
import daldanor.entidades.PdvDispositivo;
import daldanor.entidades.Teclados;
import daldanor.pdv.PdvFabrica;
import daldanor.portas.DaldanorPort;
import daldanor.util.Util;

import java.nio.charset.StandardCharsets;

public class DaldanorTecladoFourthImpl extends DaldanorTecladoComDisplay {

	private DaldanorPort daldanorSerial;
	private String conteudoRetorno = "";

	private byte sentinelaInicial = 0x02;
	private byte sentinelaFinal = 0x14;

	private byte comandoPosicionamento = 0x50;
	private byte comandoGenerico = 0x5A;
	private byte comandoAuxGenerico = 0x32;

	private byte comandoLinha1 = 0x30;
	private byte comandoLinha2 = 0x31;

	private byte comandoLimpaDisplay = 0x0C;

	public DaldanorTecladoFourthImpl(
			final PdvDispositivo pdvDispositivo) {
		super(pdvDispositivo);

		daldanorSerial = PdvFabrica.getInstance().criaPorta(pdvDispositivo);

		// Each received value is turned into text and, when not blank, parsed as a decimal integer
		// for enviaDados, so non-numeric text raises NumberFormatException inside the callback.
		daldanorSerial.setReadByte(key -> {
			conteudoRetorno = String.valueOf(key);
			if (!conteudoRetorno.trim().isEmpty()) {
				enviaDados(Integer.parseInt(conteudoRetorno));
			}
		});
		daldanorSerial.setWaitingRead(true);
		display.setQtdeColunas(40);
		iniciaComunicacao();
	}

	private void iniciaComunicacao() {
		// If opening or clearing fails, the exception propagates and the display job is never
		// started.
		try {
			daldanorSerial.openPort();
			limpaDisplay();
		} catch (Exception e) {
			throw e;
		}
		iniciaJobDisplay();
	}

	public void posicionaCursor(int linha, int coluna) {
		// Any line other than 1 selects the second line; the column byte is 0x30 plus the column,
		// e.g. column 5 gives 0x35.
		final byte l = linha == 1 ? comandoLinha1 : comandoLinha2;
		verificaoSerialInstanciada();

		byte[] resultado;
		byte[] aux;

		aux = new byte[0];
		aux = new byte[] { sentinelaInicial };
		aux = Util.joinArray(aux, new byte[] { comandoPosicionamento, l });
		aux = Util.joinArray(aux, new byte[] { (byte) (0x30 + coluna) });
		aux = Util.joinArray(aux, new byte[] { 0x4D });
		aux = Util.joinArray(aux, new byte[] { sentinelaFinal });
		resultado = aux;

		envia(checkSum(resultado));
		Utils.sleep(50);
	}

	private void envia(final byte[] resultado) {

		// Blocks until the port accepts the whole frame, retrying every 13 ms.
		while (!daldanorSerial.writeBytes(resultado)) {
			Utils.sleep(13);
		}
	}

	public void habilitarTeclas() {
		verificaoSerialInstanciada();
		// The last byte equals the XOR of the bytes before it, the same rule checkSum applies.
		final byte[] e = new byte[] { 0x02, 0x5A,
				0x35, 0x30, 0x30, 0x14, 0x79 };
		envia(e);
		tecladoHabilitado = true;
	}

	public void desabilitarTeclas() {
		verificaoSerialInstanciada();
		final byte[] e = new byte[] { 0x02, 0x5A,
				0x31, 0x14, 0x7D };
		envia(e);
		tecladoHabilitado = false;
	}

	public void limpaDisplay() {
		verificaoSerialInstanciada();
		final byte[] e = new byte[] { sentinelaInicial, comandoGenerico, comandoAuxGenerico, comandoLimpaDisplay, sentinelaFinal };
		// For this frame the appended checksum is 0x02^0x5A^0x32^0x0C^0x14 = 0x72.
		envia(checkSum(e));
		Utils.sleep(50);
	}

	public void escreveDisplay(int linha, int coluna, String texto) {
		verificaoSerialInstanciada();

		posicionaCursor(linha, coluna);

		byte[] resultado;
		byte[] aux;

		aux = new byte[0];
		aux = new byte[] { sentinelaInicial };
		aux = Util.joinArray(aux, new byte[] { comandoGenerico, comandoAuxGenerico });
		aux = Util.joinArray(aux, texto.getBytes(StandardCharsets.UTF_8));
		aux = Util.joinArray(aux, new byte[] { sentinelaFinal });
		resultado = aux;

		envia(checkSum(resultado));
		// Waits 5 ms per character plus 50 ms, e.g. 100 ms for a 10-character text.
		Utils.sleep((texto.length() * 5) + 50);
	}

	private void verificaoSerialInstanciada() {
		if (daldanorSerial == null) {
			throw new ApplicationException("Teclado não iniciado");
		}
	}

	private static byte[] checkSum(final byte[] dados) {
		// XOR of all bytes, sentinels included, appended as one extra byte; an empty array throws
		// ArrayIndexOutOfBoundsException.
		byte CSUM = dados[0];
		for (int i = 1; i < dados.length; i++) {
			CSUM ^= dados[i];
		}
		final byte[] validador = { CSUM };
		final byte[] resultado = Util.joinArray(dados, validador);
		return resultado;
	}

	@Override
	public void close() {
		daldanorSerial.closePort();
	}

	@Override
	public Teclados getModeloTeclado() {
		return Teclados.FOURTH65;
	}

	@Override
	protected Object getDecodeTecla(int tecla, Object valor) {
		return null;
	}

	@Override
	public boolean isEntradaPadrao() {
		return false;
	}
}
