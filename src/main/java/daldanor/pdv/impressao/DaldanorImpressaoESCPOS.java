/*
 * Builds ESC/POS commands for receipts in an in-memory buffer and sends them to the device's port
 * in one write. Each print, feed or cut method appends command bytes to dadosImprimir and adds an
 * estimated wait to the inherited delay. iniciaImpressora must run first, since it creates the
 * buffer and resets delay. imprimir checks status, writes the buffer, sleeps delay ms and checks
 * again; abreGaverta also sends the whole buffer and replaces it. The two validation methods query
 * the port by writing request bytes and polling readBytes, coordinating through shared busy flags
 * and the impressoraOnline result.
 */
package daldanor.pdv.impressao;

import daldanor.common.exceptions.ApplicationException;
import daldanor.common.exceptions.EnvironmentException;
import daldanor.common.log.DaldanorLogger;
import daldanor.common.log.TagPdv;
import daldanor.common.utils.StringUtil;
import daldanor.common.utils.Utils;
import daldanor.controller.BaseController;
import daldanor.dispositivos.Display;
import daldanor.entidades.PdvDispositivoGaveta;
import daldanor.entidades.PdvDispositivoTipoComunicacao;
import daldanor.pdv.PdvDaldanor;
import daldanor.pdv.impressao.dispositivo.DispositivoTipo;
import daldanor.portas.DaldanorPort;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.List;

public class DaldanorImpressaoESCPOS extends DaldanorImpressao {

	/**
	 * Pending command bytes. Null until iniciaImpressora runs, and replaced by an empty stream
	 * after a clean imprimir or after abreGaverta sends it.
	 */
	protected ByteArrayOutputStream	dadosImprimir;

	/**
	 * Last drawer result from validaStatusGaveta. While a print runs and this is GAVETAABERTA, it
	 * is returned again without querying the port.
	 */
	private DaldanorStatusImpressora	statusGaveta;
	/**
	 * Set while validaStatusImpressora owns the port; validaStatusGaveta waits in 100 ms sleeps
	 * until it clears.
	 */
	private boolean							validadoStatusImpressora;
	/**
	 * Set during a drawer query; validaStatusImpressora waits on it as well as on its own flag.
	 */
	private boolean							validandoStatusGaveta;
	/**
	 * Becomes true once every status request gets a reply and false when a request write fails.
	 * While it is false, validaStatusGaveta reports OFFLINE without touching the port.
	 */
	private boolean							impressoraOnline;
	/**
	 * Multiplied by 8 to give the ESC 3 line-spacing value; imprimeTexto lists the values that
	 * skip it.
	 */
	protected int								espacamentoLinha;

	@Override
	public void iniciaImpressora() {
		// ESC @ resets the printer's modes, so it leads every new buffer.
		delay = 0;
		dadosImprimir = new ByteArrayOutputStream();
		write(new byte[] { 0x1B, 0x40 });
	}

	@Override
	public void imprimeTexto(final String texto, final Fonte fonte, final Estilo estilo, final Tamanho tamanho, final Alinhamento alinhamento) {
		// ESC ! mode bits are summed: font B = 1, emphasized = 8, double height = 16, double width
		// = 32, both = 48. FONTE2, bold and DOBRA_ALTURA give 1 + 8 + 16 = 25. Any other Tamanho
		// counts as 48.
		int style = (fonte.equals(Fonte.FONTE1) ? 0 : 1);
		style += (estilo.equals(Estilo.NORMAL) ? 0 : 8);
		style += (tamanho.equals(Tamanho.NORMAL) ? 0 : (tamanho.equals(Tamanho.DOBRA_ALTURA) ? 16 : tamanho.equals(Tamanho.DOBRA_LARGURA) ? 32 : 48));

		byte aling = 0;
		// ESC a justification: 0 left, 1 center, 2 right. An unmatched value stays 0.
		switch (alinhamento) {
			case ESQUERDA :
				aling = 0;
				break;
			case CENTRO :
				aling = 1;
				break;
			case DIREITA :
				aling = 2;
				break;
			default :
				break;
		}

		write(new byte[] { 0x1B, 0x74, 0x02 }); // PCC 850

		write(new byte[] { 0x1B, 0x21, (byte) style });
		write(new byte[] { 0x1B, 0x61, aling });

		// Spacing above 32, or exactly 4, keeps the printer's current spacing. Otherwise a value
		// of 3 is sent as 24.
		if (espacamentoLinha > 32 || espacamentoLinha == 4) {
		} else {
			write(new byte[] { 0x1B, 0x33, (byte) (espacamentoLinha * 8) });
		}

		// The trailing LF prints the line, and 25 ms is added to the wait.
		write(converterStringToByte(texto));
		write(new byte[] { 0xa });
		delay += 25;
	}

	@Override
	public void imprimeQRCode(final String valor, final Alinhamento alinhamento, final TamanhoQRCode tamanhoQRCode) {

		byte align = 0;
		switch (alinhamento) {
			case ESQUERDA :
				align = 0;
				break;
			case CENTRO :
				align = 1;
				break;
			case DIREITA :
				align = 2;
				break;
			default :
				break;
		}

		byte sIntLow = 0;
		byte sIntHigh = 0;
		// The GS ( k length counts the three bytes cn, fn and m plus the data, split low byte
		// first. A 300-character value gives 303 = 0x012F, so the low byte is 0x2F and the high
		// byte 0x01.
		sIntLow = (byte) ((valor.length() + 3) & 0xff);
		sIntHigh = (byte) (((valor.length() + 3) >> 8) & 0xff);

		write(new byte[] { 0x1b, 0x61, align });

		// QrCode
		write(new byte[] { 0x1d, 0x28, 0x6b, 4, 0, 0x31, 0x41, 50, 0 });

		// tamanhoQRCode.getTamanho() supplies the module-size byte for function 0x43.
		write(new byte[] { 0x1d, 0x28, 0x6b, 3, 0, 0x31, 0x43, tamanhoQRCode.getTamanho() });

		// Correção do QRCODE
		// L = 48
		// M = 49
		// Q = 50
		// H = 51
		write(new byte[] { 0x1d, 0x28, 0x6b, 3, 0, 0x31, 0x45, 48 });

		// Function 0x50 stores the data that follows; function 0x51 afterwards prints the stored
		// symbol, so storing must come before printing.
		write(new byte[] { 0x1d, 0x28, 0x6b, sIntLow, sIntHigh, 0x31, 0x50, 48 }); // dados

		write(valor.getBytes());
		write(new byte[] { 0x1d, 0x28, 0x6b, 3, 0, 0x31, 0x51, 48 });
		delay += 250;

	}

	@Override
	public void imprimeCodigoBarra(final String codigoBarra, final Alinhamento alinhamento, final BarcodeImprimirTexto impTexto, final BarcodeTipo tipo) {
		// Defaults both bar height and bar width to TAMANHO1.
		imprimeCodigoBarra(codigoBarra, alinhamento, impTexto, tipo, AlturaBarCode.TAMANHO1, LarguraBarCode.TAMANHO1);
	}

	@Override
	public void imprimeCodigoBarra(final String codigoBarra, final Alinhamento alinhamento, final BarcodeImprimirTexto impTexto, final BarcodeTipo tipo, final AlturaBarCode altura, final LarguraBarCode largura) {
		byte vImpText = 0;
		// GS H position of the readable text: 0 none, 1 above, 2 below, 3 both.
		switch (impTexto) {
			case SEMTEXTO :
				vImpText = 0;
				break;
			case EMCIMA :
				vImpText = 1;
				break;
			case EMAIXO :
				vImpText = 2;
				break;
			case EMCIMA_E_EMBAIXO :
				vImpText = 3;
				break;
			default :
				break;
		}

		byte align = 0;
		switch (alinhamento) {
			case ESQUERDA :
				align = 0;
				break;
			case CENTRO :
				align = 1;
				break;
			case DIREITA :
				align = 2;
				break;
			default :
				break;
		}

		write(new byte[] { 0x1b, 0x61, align });
		// GS f 1 selects font B for the readable digits. The height and width command bytes come
		// whole from the enums.
		write(new byte[] { 0x1d, 0x66, 0x01 });
		write(new byte[] { 0x1d, 0x48, vImpText });
		write(altura.getTamanho());
		write(largura.getTamanho());

		// EAN-13 uses the GS k form whose data ends with a NUL byte, written below. Other types
		// use the length-prefixed form with m = 0x49.
		if (tipo == BarcodeTipo.TIPOEAN13) {
			write(new byte[] { 0x1d, 0x6b, 0x02 });
		} else {
			// The length byte is the data byte count plus 2, with the count halved for TIPOC
			// because each digit pair becomes one byte. "12345678" as TIPOC gives 8 / 2 + 2 = 6.
			write(new byte[] { 0x1d, 0x6b, 0x49, (byte) (codigoBarra.getBytes().length / (tipo == BarcodeTipo.TIPOC ? 2 : 1) + 2) });
			write(tipo.getTipo());
		}

		write((tipo == BarcodeTipo.TIPOC ? converterCODE128C(codigoBarra) : codigoBarra.getBytes()));
		if (tipo == BarcodeTipo.TIPOEAN13) {
			write(new byte[] { 0x0 });
		}

		delay += 100;
	}

	@Override
	public <T> void imprimeImagem(final T imagem, final int largura, final int altura) {
		// A missing converter or image only logs, adding neither bytes nor delay.
		if (getImpressaoImagem() == null || imagem == null) {
			DaldanorLogger.logDebugger(TagPdv.IMPRESSORA, "Falha ao imprimir imagem");
			return;
		}

		write(getImpressaoImagem().retornaBitImageESCPOS(imagem, largura, altura));

		delay += 25;
	}

	@Override
	public void avancaLinha() {
		write(new byte[] { 0xa });
		delay += 30;
	}

	@Override
	public void ativaCorte() {

		// Bluetooth and integrated devices get a printed dashed marker instead of the GS V cut
		// command.
		if (dispositivoImpressao.getTipo() != DispositivoTipo.Tipo.BLUETOOTH && dispositivoImpressao.getTipo() != DispositivoTipo.Tipo.INTEGRADO) {
			write(new byte[] { 0x1d, 0x56, 0x41, 0x00 });
			delay += 30;
		} else {
			// 14 is the length of " corte aqui " plus the two outer spaces. A 64-column second
			// font gives (64 - 14) / 2 = 25 dashes per side, for a 64-character line.
			int teste = ((TOTAL_CARACTER_LINHA[1] - 14) / 2);
			imprimeTexto(" " + StringUtil.lpad("", '-', teste) + " corte aqui " + StringUtil.lpad("", '-', teste) + " ", ConfigFonte.fonte2NormalEsquerda());
		}
	}

	@Override
	public void abreGaverta() {
		if (!dispositivoImpressao.getPorta().isPortOpen()) {
			dispositivoImpressao.getPorta().openPort();
		}
		// The ESC p pulse is appended and the whole buffer is sent. Any pending receipt bytes go
		// out with it, without the status checks that imprimir makes.
		write(new byte[] { 0x1B, 0x70, 0x30, 0x19, (byte) 0xFA });
		dispositivoImpressao.getPorta().writeBytes(dadosImprimir.toByteArray());
		// Network connections are closed after each send, as imprimir also does.
		if (dispositivoImpressao.getTipoComunicacao() == PdvDispositivoTipoComunicacao.REDE) {
			dispositivoImpressao.getPorta().closePort();
		}
		dadosImprimir = new ByteArrayOutputStream();
	}

	@Override
	public void setComandoExtra(final byte[] comando) {
		// Raw bytes go into the buffer unchanged and add nothing to the wait.
		write(comando);
	}

	@Override
	public void imprimeLinhaSeparador(final Fonte fonte, final Estilo estilo, final Tamanho tamanho) {
		int style = (fonte.equals(Fonte.FONTE1) ? 0 : 1);
		style += (estilo.equals(Estilo.NORMAL) ? 0 : 8);
		style += (tamanho.equals(Tamanho.NORMAL) ? 0 : (tamanho.equals(Tamanho.DOBRA_ALTURA) ? 16 : tamanho.equals(Tamanho.DOBRA_LARGURA) ? 32 : 48));

		// Separators always print left-aligned.
		byte aling = 0;

		write(new byte[] { 0x1B, 0x74, 0x02 }); // PCC 850
		write(new byte[] { 0x1B, 0x21, (byte) style });
		write(new byte[] { 0x1B, 0x61, aling });

		// The dash count is the column count for FONTE1 (index 0) or for any other font (index 1);
		// the size bits of the style don't change it.
		write(converterStringToByte(StringUtil.lpad("-", '-', TOTAL_CARACTER_LINHA[fonte == Fonte.FONTE1 ? 0 : 1])));
		write(new byte[] { 0xa });
		delay += 30;
	}

	@Override
	public void imprimeLinhaSeparadorSecao(final Fonte fonte, final Estilo estilo, final Tamanho tamanho) {
		int style = (fonte.equals(Fonte.FONTE1) ? 0 : 1);
		style += (estilo.equals(Estilo.NORMAL) ? 0 : 8);
		style += (tamanho.equals(Tamanho.NORMAL) ? 0 : (tamanho.equals(Tamanho.DOBRA_ALTURA) ? 16 : tamanho.equals(Tamanho.DOBRA_LARGURA) ? 32 : 48));

		byte aling = 0;

		write(new byte[] { 0x1B, 0x74, 0x02 }); // PCC 850
		write(new byte[] { 0x1B, 0x21, (byte) style });
		write(new byte[] { 0x1B, 0x61, aling });

		write(converterStringToByte(StringUtil.lpad("=", '=', TOTAL_CARACTER_LINHA[fonte == Fonte.FONTE1 ? 0 : 1])));
		write(new byte[] { 0xa });
		delay += 30;
	}

	@Override
	public DaldanorStatusImpressora validaStatusGaveta(final DaldanorStatusImpressora.Status statusValidarGaveta) {
		// Read before the try, so a failure here skips the finally.
		final boolean temGaveta = PdvDaldanor.get().temGaveta();
		try {
			// Early returns still run the finally, which clears validandoStatusGaveta.
			if (!impressoraOnline) {
				return DaldanorStatusImpressora.OFFLINE;
			}

			if (!temGaveta) {
				return DaldanorStatusImpressora.OK;
			}
			validandoStatusGaveta = true;
			final int totalSolicitacao = statusValidarGaveta.totalRetorno();
			final DaldanorPort porta = dispositivoImpressao.getPorta();
			// An open drawer seen earlier is returned as-is during printing, so the port gets no
			// traffic mid-print.
			if (statusGaveta == DaldanorStatusImpressora.GAVETAABERTA && imprimindo) {
				return statusGaveta;
			}

			while (validadoStatusImpressora) {
				Utils.sleep(100);
			}

			if (!porta.isPortOpen()) {
				DaldanorLogger.logDebugger(TagPdv.IMPRESSORA, "Abrindo a porta dentro da validação de status de gavela");
				porta.openPort();
			}

			String itemItem = "";
			DaldanorLogger.logDebugger(TagPdv.IMPRESSORA, "Validação de status da impressora inicial \ntotalSolicitacao = " + totalSolicitacao + " status validar gaveta = " + statusValidarGaveta.totalRetorno() + " / " + statusValidarGaveta.status().length);
			final byte[] trataRetorno = new byte[1];

			byte[] ret;
			do {

				for (int y = 0; y < statusValidarGaveta.status().length; y++) {
					itemItem = itemItem + y + " = " + statusValidarGaveta.status()[y] + " / ";
				}
				DaldanorLogger.logDebugger(TagPdv.IMPRESSORA, "DaldanorImpressaoESCPOS" + " Escrevendo na porta = " + itemItem);
				// The whole status() array is sent as one request, unlike validaStatusImpressora,
				// which sends it in 3-byte pieces.
				porta.writeBytes(statusValidarGaveta.status());

				Utils.sleep(200);
				itemItem = "";

				ret = porta.readBytes();
				int timeOut = 0;
				// Polls every 100 ms, up to 100 times. The request is rewritten each round only
				// when the first declared field of the Status object, read by reflection, equals
				// the PdvDispositivoGaveta constant tested below.
				while (ret == null && timeOut < 100) {
					try {
						Field teste = statusValidarGaveta.getClass().getDeclaredFields()[0];
						teste.setAccessible(true);
						if (teste.get(statusValidarGaveta) == PdvDispositivoGaveta.BEMATECHCOMSENSOR) {
							porta.writeBytes(statusValidarGaveta.status());
						}
					} catch (Exception e) {
						DaldanorLogger.error(e);
					}
					Utils.sleep(100);
					ret = porta.readBytes();
					timeOut++;
					DaldanorLogger.logDebugger(TagPdv.IMPRESSORA, "DaldanorImpressaoESCPOS" + " não leu o conteudo do status de gaveta da porta");
				}

				// After polling, a null read throws; an empty array loops back and writes the
				// request again.
				if (ret == null) {
					throw new ApplicationException("Problema ao ler o conteudo da porta para capturar o status da gaveta da impressora");
				}

				for (int y = 0; y < ret.length; y++) {
					itemItem = itemItem + y + " = " + ret[y] + " / ";
				}
				DaldanorLogger.logDebugger(TagPdv.IMPRESSORA, "DaldanorImpressaoESCPOS" + " Lendo na porta " + itemItem);
			} while (ret == null || ret.length <= 0);
			// Only the first reply byte is passed to retorno.
			trataRetorno[0] = ret[0];

			itemItem = "";
			for (int y = 0; y < trataRetorno.length; y++) {
				itemItem = itemItem + y + " = " + trataRetorno[y] + " / ";
			}
			DaldanorLogger.logDebugger(TagPdv.IMPRESSORA, "Validação de status gaveta final " + itemItem);

			statusGaveta = statusValidarGaveta.retorno(trataRetorno);
		} finally {
			validandoStatusGaveta = false;
		}

		return statusGaveta;
	}

	@Override
	public DaldanorStatusImpressora validaStatusImpressora(final DaldanorStatusImpressora.Status statusValidar) {

		// Locking on the port object serializes callers of this method. validaStatusGaveta doesn't
		// lock and is held off only by the flags.
		synchronized (dispositivoImpressao.getPorta()) {
			final int totalSolicitacao = statusValidar.totalRetorno();
			final byte[] status = statusValidar.status();
			// One reply byte is kept per request. status must hold 3 * totalRetorno() bytes, with
			// request i at offset i * 3.
			final byte[] trataRetorno = new byte[totalSolicitacao];

			while (validandoStatusGaveta || validadoStatusImpressora) {
				Utils.sleep(100);
			}

			validadoStatusImpressora = true;
			try {
				final byte[] solicitacao = new byte[3];
				final DaldanorPort porta = dispositivoImpressao.getPorta();
				if (!porta.isPortOpen()) {
					DaldanorLogger.logDebugger(TagPdv.IMPRESSORA, "Abrindo a porta dentro da validação de status");
					porta.openPort();
				}

				if (!porta.isPortOpen()) {
					return DaldanorStatusImpressora.OFFLINE;
				}

				String itemItem = "";
				DaldanorLogger.logDebugger(TagPdv.IMPRESSORA, "Validação de status da impressora inicial \ntotalSolicitacao = " + totalSolicitacao + " status validar = " + statusValidar.totalRetorno() + " / " + status.length);
				// Each 3-byte request is written and read until a non-empty reply arrives, then
				// the labeled continue moves to the next request. ct++ <= 20 lets the body run 22
				// times, each with up to 100 extra 100 ms reads, before OFFLINE is returned.
				solicitacoes: for (int i = 0; i < totalSolicitacao; i++) {
					System.arraycopy(status, i * 3, solicitacao, 0, 3);

					int ct = 0;
					do {
						for (int y = 0; y < solicitacao.length; y++) {
							itemItem = itemItem + y + " = " + solicitacao[y] + " / ";
						}
						DaldanorLogger.logDebugger(TagPdv.IMPRESSORA, "DaldanorImpressaoESCPOS" + " Escrevendo na porta = " + itemItem);

						// Escreve a solicitação na porta
						final boolean write = porta.writeBytes(solicitacao);
						// A failed write marks the printer offline, which also makes later drawer
						// checks answer OFFLINE.
						if (!write) {
							impressoraOnline = false;
							return DaldanorStatusImpressora.OFFLINE;
						}

						Utils.sleep(200);
						itemItem = "";
						byte[] ret = porta.readBytes();
						int timeOut = 0;
						while (ret == null && timeOut < 100) {
							Utils.sleep(100);
							ret = porta.readBytes();
							timeOut++;
							DaldanorLogger.logDebugger(TagPdv.IMPRESSORA, "DaldanorImpressaoESCPOS" + " não leu o conteudo da porta");
						}

						DaldanorLogger.logDebugger(TagPdv.IMPRESSORA, "DaldanorImpressaoESCPOS" + " Lendo na porta " + itemItem);

						if (ret != null && ret.length > 0) {

							for (int y = 0; y < ret.length; y++) {
								itemItem = itemItem + y + " = " + ret[y] + " / ";
							}
							DaldanorLogger.logDebugger(TagPdv.IMPRESSORA, "Validação do status da impressora" + " status " + i + " retorno = " + ret[0] + " total " + ret.length + " contitem = " + itemItem);
							trataRetorno[i] = ret[0];
							continue solicitacoes;
						}
						Utils.sleep(100);
					} while (ct++ <= 20);
					// Returned without changing impressoraOnline.
					return DaldanorStatusImpressora.OFFLINE;
				}

				itemItem = "";
				for (int y = 0; y < trataRetorno.length; y++) {
					itemItem = itemItem + y + " = " + trataRetorno[y] + " / ";
				}
				// Set only after every request got a reply.
				impressoraOnline = true;
				DaldanorLogger.logDebugger(TagPdv.IMPRESSORA, "Validação de status da impressora final " + itemItem);
			} finally {
				validadoStatusImpressora = false;
			}

			// retorno maps the collected bytes to a status after the finally has cleared the busy
			// flag.
			return statusValidar.retorno(trataRetorno);
		}
	}

	@Override
	public void imprimir() {

		try {
			if (!dispositivoImpressao.getPorta().isPortOpen()) {
				dispositivoImpressao.getPorta().openPort();
			}
			// Lets validaStatusGaveta return a cached open-drawer result during the send.
			imprimindo = true;
			DaldanorStatusImpressora status;
			DaldanorLogger.logDebugger(TagPdv.IMPRESSORA, "Iniciando validação do status na impressão");

			// Consulta o status da impressora
			status = statusImpressora(false, false);

			// Only OK or POUCOPAPEL from the pre-send check lets the buffer go out. Any other
			// status returns with the bytes kept for a later call.
			if (!Utils.in(status, new Object[] { DaldanorStatusImpressora.OK, DaldanorStatusImpressora.POUCOPAPEL })) { return; }

			DaldanorLogger.logDebugger(TagPdv.IMPRESSORA, "Iniciando impressão");
			try {
				// A failed write is only printed; the method still waits and checks again.
				dispositivoImpressao.getPorta().writeBytes(dadosImprimir.toByteArray());
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				// delay is the sum of the per-command estimates. Four text lines and a QR code
				// give 4 * 25 + 250 = 350 ms before the after-print check.
				Thread.sleep(delay);
			} catch (InterruptedException e) {
			}

			// Consulta o erro ao imprimir
			status = statusImpressora(true, true);
			// A non-OK status after printing sends the same buffer again through a nested call,
			// which then decides whether the buffer is cleared.
			if (status != null && status != DaldanorStatusImpressora.OK) {
				imprimir();
				return;
			}

			// A fresh buffer is installed only after a clean check. delay is reset only by
			// iniciaImpressora.
			dadosImprimir = new ByteArrayOutputStream();
			if (dispositivoImpressao.getTipoComunicacao() == PdvDispositivoTipoComunicacao.REDE) {
				dispositivoImpressao.getPorta().closePort();
			}
			DaldanorLogger.logDebugger(TagPdv.IMPRESSORA, "Fim da Impressão");
		} catch (EnvironmentException e) {

			// The operator is offered a retry. Answer 1 ("Repetir") restores the first display's
			// saved message and calls imprimir again with the same buffer.
			String msgSalva = null;
			final List<Display> displays = PdvDaldanor.get().getDisplays();
			if (displays.size() > 0) {
				msgSalva = displays.get(0).getMensagem();
			}
			if (BaseController.getCarrinhoController().confirma("Problema na impressão ", "Repetir", "Cancelar") == 1) {
				if (!StringUtil.nullOrEmpty(msgSalva)) {
					BaseController.getCarrinhoController().display(msgSalva);
				}
				imprimir();
			}
		} finally {
			// Nested retry calls reach this finally too, so imprimindo is false once any of them
			// returns.
			imprimindo = false;
		}
	}

	/**
	 * dadosImprimir must already exist, so iniciaImpressora has to run before any command method.
	 */
	protected void write(final byte[] bytes) {
		try {
			dadosImprimir.write(bytes);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Packs digit pairs into single bytes for Code 128 set C: "123456" becomes 12, 34, 56. With an
	 * odd length the last digit gets no byte. A non-numeric pair throws NumberFormatException.
	 */
	private byte[] converterCODE128C(final String valor) {

		byte[] vAux = new byte[valor.length() / 2];

		int vindex = 0;
		for (int i = 0; i + 1 < valor.length(); i += 2) {
			vAux[vindex] = (byte) Integer.parseInt(valor.substring(i, i + 2));
			vindex++;
		}
		return vAux;
	}

	/**
	 * Spacing accessors for subclasses; values are read as in imprimeTexto.
	 */
	protected int getEspacamentoLinha() {
		return espacamentoLinha;
	}

	protected void setEspacamentoLinha(int espacamentoLinha) {
		this.espacamentoLinha = espacamentoLinha;
	}

}
