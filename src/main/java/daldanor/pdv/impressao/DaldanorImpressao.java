/*
 * Defines the base for receipt printer drivers. Enums name fonts, styles, sizes, alignment and
 * barcode or QR settings, and abstract primitives (text, codes, images, cut, drawer, status) are
 * implemented by each subclass for its device. The concrete helpers build on those primitives:
 * text and separator shortcuts delegate to imprimeTexto and the separator methods,
 * statusImpressora wraps validaStatusImpressora with operator dialogs and a retry loop, and
 * statusGaveta wraps validaStatusGaveta. Subclasses share the line width array and the imprimindo
 * flag, and must override getRetorno before converterStringToByte is called.
 */
package daldanor.pdv.impressao;

import daldanor.common.exceptions.UserException;
import daldanor.common.log.DaldanorLogger;
import daldanor.common.log.TagPdv;
import daldanor.controller.BaseController;
import daldanor.entidades.Configs;
import daldanor.entidades.PdvDispositivoGaveta;
import daldanor.entidades.PdvStatus;
import daldanor.pdv.PdvDaldanor;
import daldanor.pdv.PdvFabrica;
import daldanor.pdv.impressao.dispositivo.DispositivoTipo;
import daldanor.service.ConfigService;
import daldanor.tela.Tela;

import java.util.Map;

import static daldanor.pdv.impressao.DaldanorStatusImpressora.OFFLINE;
import static daldanor.pdv.impressao.DaldanorStatusImpressora.OK;
import static daldanor.pdv.impressao.DaldanorStatusImpressora.POUCOPAPEL;
import static daldanor.pdv.impressao.DaldanorStatusImpressora.getImpressora;

public abstract class DaldanorImpressao {

	public enum Fonte { FONTE1, FONTE2 }
	public enum Estilo { NORMAL, NEGRITO }
	public enum Tamanho { NORMAL, DOBRA_ALTURA, DOBRA_LARGURA, DOBRA_TAMANHO }
	public enum Alinhamento { ESQUERDA, CENTRO, DIREITA }
	public enum BarcodeImprimirTexto { SEMTEXTO, EMCIMA, EMAIXO, EMCIMA_E_EMBAIXO }

	/**
	 * Each constant carries a fixed byte sequence for its barcode type; getTipo returns the stored
	 * array itself, so changing it changes the constant for every later use.
	 */
	public enum BarcodeTipo {
		TIPOA(new byte[] { 123, 66 }),
		TIPOC(new byte[] { 123, 67 }),
		// Tipo EAN13
		TIPOEAN13(new byte[] { 2 });

		private byte[] tipo;
		BarcodeTipo(final byte[] tipo) { this.tipo = tipo; }
		public byte[] getTipo() { return tipo; }
	}

	/**
	 * As with BarcodeTipo, the width and height enums below return their stored arrays directly.
	 */
	public enum LarguraBarCode {
		TAMANHO1(new byte[] { 29, 119, 2 }),
		TAMANHO2(new byte[] { 29, 119, 3 }),
		TAMANHO3(new byte[] { 29, 119, 4 });

		private byte[] tamanho;
		LarguraBarCode(final byte[] tamanho) { this.tamanho = tamanho; }
		public byte[] getTamanho() { return tamanho; }
	}

	public enum AlturaBarCode {
		TAMANHO1(new byte[] { 29, 104, 40 }),
		TAMANHO2(new byte[] { 29, 104, 80 }),
		TAMANHO3(new byte[] { 29, 104, 120 });

		private byte[] tamanho;
		AlturaBarCode(final byte[] tamanho) { this.tamanho = tamanho; }
		public byte[] getTamanho() { return tamanho; }
	}

	/**
	 * Size byte rising by one, from 3 at TAMANHO1 to 7 at TAMANHO5.
	 */
	public enum TamanhoQRCode {
		TAMANHO1((byte) 3),
		TAMANHO2((byte) 4),
		TAMANHO3((byte) 5),
		TAMANHO4((byte) 6),
		TAMANHO5((byte) 7);

		private byte tamanho;
		TamanhoQRCode(final byte tamanho) { this.tamanho = tamanho; }
		public byte getTamanho() { return tamanho; }
	}
	
	/**
	 * Index 0 is read by getCaracterFonte1 and index 1 by getCaracterFonte2; setTotalCaracterLinha
	 * may replace the whole array.
	 */
	protected int[] TOTAL_CARACTER_LINHA = new int[] { 48, 64 };
	protected boolean impressao80mm = true;
	public static final String FORMAT_2_DECIMAL_PLACES = "%.2f";

	public abstract void iniciaImpressora();
	public abstract void imprimeTexto(final String texto, final Fonte fonte, final Estilo estilo, final Tamanho tamanho, final Alinhamento alinhamento);
	public abstract void imprimeQRCode(final String qrCode, final Alinhamento alinhamento, final TamanhoQRCode tamanho);
	public abstract void imprimeCodigoBarra(final String codigo, final Alinhamento alinhamento, final BarcodeImprimirTexto imprimirTexto, final BarcodeTipo tipo);
	public abstract void imprimeCodigoBarra(final String codigo, final Alinhamento alinhamento, final BarcodeImprimirTexto imprimirTexto, final BarcodeTipo tipo, final AlturaBarCode altura, final LarguraBarCode largura);
	public abstract <T> void imprimeImagem(T dados, int tamanhoDesejadoH, int tamanhoDesejadoW);
	public abstract void avancaLinha();
	public abstract void ativaCorte();
	public abstract void abreGaverta();
	public abstract void setComandoExtra(byte[] comando);
	public abstract void imprimeLinhaSeparador(final Fonte fonte, final Estilo estilo, final Tamanho tamanho);
	public abstract void imprimeLinhaSeparadorSecao(final Fonte fonte, final Estilo estilo, final Tamanho tamanho);
	public abstract DaldanorStatusImpressora validaStatusImpressora(DaldanorStatusImpressora.Status status);
	public abstract DaldanorStatusImpressora validaStatusGaveta(DaldanorStatusImpressora.Status statusGaveta);
	public abstract void imprimir();
	protected int delay = 0;
	/**
	 * Cleared when statusImpressora finds a fault, then set to whether the operator chose to
	 * retry.
	 */
	protected boolean imprimindo;
	protected DispositivoTipo dispositivoImpressao;

	/**
	 * The base version throws UserException, so converterStringToByte works only in subclasses
	 * that override this with their character-to-byte table.
	 */
	protected Map<String, Byte> getRetorno()
	{
		throw new	UserException("Existem metodos que devem ser implementados na classe que estende a daldanor impressão");

	}


	/**
	 * Turns the drawer device into a status via DaldanorStatusImpressora.getGaveta and lets the
	 * subclass's validaStatusGaveta decide the result.
	 */
	public DaldanorStatusImpressora statusGaveta(PdvDispositivoGaveta dispositivoGaveta) {		
		return validaStatusGaveta(DaldanorStatusImpressora.getGaveta(dispositivoGaveta));
	}
	
	private DaldanorImpressaoImagem<?> impressaoImagem;

	/**
	 * Loops while the operator chose to retry and the status is still not OK. It returns OK, the
	 * last fault status, or null when the operator cancels in the non-mandatory dialog.
	 */
	public DaldanorStatusImpressora statusImpressora(boolean validarPoucoPapel, boolean reimprimeEmErro) {
		
		DaldanorStatusImpressora status = null;
		boolean valida = false;
		do {
			PdvDaldanor pdvDaldanor = PdvDaldanor.get();
			try {
				// The processing message is shown only on self-checkout or on mobile non-touch
				// PDVs, but it is always closed after the status check below.
				if(pdvDaldanor.isSelfCheckout() || (pdvDaldanor.getPdv().isMobile() && !pdvDaldanor.isPdvTouch())){
					Tela.get().mostraMensagemProcessando("Aguarde, iniciando comunicação com a impressora...");
				}
				DaldanorLogger.logDebugger(TagPdv.IMPRESSORA,  "Status Impressora inicial " + getImpressora().totalRetorno());
				// Any exception from the query counts as OFFLINE, so a failing driver still
				// reaches the operator dialogs.
				status = validaStatusImpressora(getImpressora());
			} catch (Exception e) {
				DaldanorLogger.error("Erro na hora de validar status impressora", e);
				status = OFFLINE;
			}
			Tela.get().fechaMensagemProcessando();
			if (status != OK) {
				
				// Printing stays blocked unless the operator chooses to retry, in which case
				// "imprimindo = valida" below restores it.
				imprimindo = false;
				BaseController baseController = BaseController.getCarrinhoController();
				// Low paper prompts only when validarPoucoPapel is set; otherwise it reaches the
				// final else and POUCOPAPEL is returned without a dialog.
				if (status == POUCOPAPEL && validarPoucoPapel) {
					// 1 -> botao Ok, Segundo é indiferente
					final int retorno = baseController.confirma(status.getDescricao(), "OK", "Repetir");
					// An answer of 1 or 15 turns low paper into OK, which ends the loop; any other
					// answer leaves valida false and POUCOPAPEL is returned.
					if(retorno == 1 || retorno == 15){
						status = OK;
						valida = true; //tentar imprimir.
					}
				} else if (status != POUCOPAPEL ){
					boolean impObrigatorio = ConfigService.getInstance().asBoolean(Configs.GER_IMP_OBRIGATORIO);				

					// Mandatory printing offers only Repetir; 1 or 15 polls again, and anything
					// else returns the fault status.
					if(impObrigatorio){

						int retorno = baseController.confirma("Problema na impressão " + status.getDescricao(), "Repetir");

						if (retorno == 1 || retorno == 15) {
							valida = true;
						} else {
							valida = false;
						}
					} else if(pdvDaldanor.contemStatus(PdvStatus.CUPOM_ABERTO) && ConfigService.getInstance()
							.asBoolean(Configs.GER_UTL_DIALOGO_OP_FINALIZACAO_PDV)){
						Impressoes.setImpressaoComErro(true);
						BaseController.getCarrinhoController().processaListaOpcoes();						
					} else {
						int retorno = baseController.confirma("Problema na impressão " + status.getDescricao(), "Repetir", "Cancelar");

						// 1 -> botao Repetir
						if (retorno != 1) {
							valida = false;
						} else {
							valida = true;
						}
						
						// Returning here skips the retry loop, so with reimprimeEmErro the caller
						// handles the reprint, and null tells it the operator cancelled.
						if(valida && reimprimeEmErro) {
							return status;
						}else if(valida == false) {
							return null;
						}
					}
				} else {
					valida = false;
				}	
				imprimindo = valida;
			}
		} while (valida && !status.equals(OK));

		return status;
	}
	
	public int getCaracterFonte1()
	{
		return TOTAL_CARACTER_LINHA[0];
	}
	
	public int getCaracterFonte2()
	{
		return TOTAL_CARACTER_LINHA[1];
	}

	/**
	 * Parses "fonte1,fonte2" after dropping everything but digits and commas, so " 42, 56 " gives
	 * [42, 56]. More than two values keeps the current widths, a single value sets index 1 to 0,
	 * and text with no digits makes parseInt throw NumberFormatException.
	 */
	public void setTotalCaracterLinha(String totalCaracterLinha) {
		int totalColunas[] = new int[2];

		String[] textoConfig = totalCaracterLinha.replaceAll("[^0-9,]", "").split(",");

		if(textoConfig.length > 2 || totalCaracterLinha == "48,64")//Valor default não quebra, então ignora
		{
			return;
		}

		for(int i = 0; i < textoConfig.length; i++)
		{
			totalColunas[i] = Integer.parseInt(textoConfig[i].trim());
		}

		this.TOTAL_CARACTER_LINHA = totalColunas;
	}

	public boolean isImpressao80mm() {
		return this.impressao80mm;
	}

	/**
	 * Each character goes through the subclass table from getRetorno; one missing from it is cast
	 * to byte, keeping its low 8 bits, so 'A' becomes 65. The result always has one byte per char.
	 */
	protected byte[] converterStringToByte(String string){
		
		// Non-breaking spaces become plain spaces first, so they print as ordinary spaces even
		// when the table lacks them.
		string = string.replaceAll("\\u00A0"," ");
		
		final byte[] vAux = new byte[string.length()];

		final Map<String, Byte> retorno = this.getRetorno();

		for (int i = 0; i < string.length(); i++)
		{

			if(retorno.get(String.valueOf(string.toCharArray()[i]))!=null){
				vAux[i]=retorno.get(String.valueOf(string.toCharArray()[i])).byteValue();
			}else{
				vAux[i]=(byte) string.toCharArray()[i];
			}
		}

		return vAux;
	}
	
	
	public void setDispositivoImpressao(DispositivoTipo dispositivoImpressao){
		
		this.dispositivoImpressao = dispositivoImpressao;
		
	}
	
	public void setImpressaoImagem(DaldanorImpressaoImagem<?> daldanorImpressaoImagem) {
		impressaoImagem = daldanorImpressaoImagem;		
	}

	/**
	 * Falls back to PdvFabrica's image printer on first use and keeps it. The cast is unchecked,
	 * so a wrong T surfaces as ClassCastException where the result is used.
	 */
	@SuppressWarnings("unchecked")
	public <T> DaldanorImpressaoImagem<T> getImpressaoImagem() {

		if (impressaoImagem == null) {
			impressaoImagem = PdvFabrica.getInstance().getImpressaoImagem();
		}

		return (DaldanorImpressaoImagem<T>) impressaoImagem;
	}

	public void imprimeTexto(String texto, ConfigFonte config) {
		imprimeTexto(texto, config.getFonte(), config.getEstilo(), config.getTamanho(), config.getAlinhamento());
	}
	
	/**
	 * Uses the ConfigFonte.fonte2NormalCentro preset.
	 */
	public void imprimeTexto(String texto) {
		imprimeTexto(texto, ConfigFonte.fonte2NormalCentro());
	}
	
	/**
	 * The separator helpers fix style and size at NORMAL and choose only the font and whether the
	 * line is a plain or section separator.
	 */
	public void imprimeSeparadorFonte2() {
		imprimeLinhaSeparador(Fonte.FONTE2, Estilo.NORMAL, Tamanho.NORMAL);
	}

	public void imprimeSeparadorFonte1() {
		imprimeLinhaSeparador(Fonte.FONTE1, Estilo.NORMAL, Tamanho.NORMAL);
	}

	public void imprimeSeparadorSecaoFonte1() {
		imprimeLinhaSeparadorSecao(Fonte.FONTE1, Estilo.NORMAL, Tamanho.NORMAL);
	}
	
	public void imprimeSeparadorSecaoFonte2() {
		imprimeLinhaSeparadorSecao(Fonte.FONTE2, Estilo.NORMAL, Tamanho.NORMAL);
	}
	
}
