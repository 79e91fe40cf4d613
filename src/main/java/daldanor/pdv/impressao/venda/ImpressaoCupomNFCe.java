/*
 * Prints the NFC-e consumer receipt: the body with header, item lines, totals and tenders, then
 * the closing block with the access key, a barcode, the QR code and the consumer and authorization
 * data. imprimeCorpo sets isContigencia from whether the sale has a record waiting to be sent, and
 * imprimeQrCode and imprimeInformacoesNFCe later read that flag, so the body must be printed
 * before the QR block for the flag to be current. imprimeQrCode runs a fixed sequence: define the
 * QR area, print the QR code, define the information area, print the information, then restore the
 * print mode. Layout depends on the printer model and on the character width qtdeCaracterFonte2.
 */
package daldanor.pdv.impressao.venda;

import daldanor.common.log.DaldanorLogger;
import daldanor.common.utils.DateUtils;
import daldanor.common.utils.FormattersUtils;
import daldanor.common.utils.StringUtil;
import daldanor.common.utils.Utl;
import daldanor.entidades.AmbienteEnum;
import daldanor.entidades.Configs;
import daldanor.entidades.FinalizadoraValor;
import daldanor.entidades.Mercadoria;
import daldanor.entidades.PdvDispositivoImpressao;
import daldanor.entidades.VendaItem;
import daldanor.entidades.VendaSATNFCe;
import daldanor.entidades.VendaSituacao;
import daldanor.pdv.impressao.DaldanorImpressao;
import daldanor.pdv.impressao.ConfigFonte;
import daldanor.service.ConfigService;

import java.math.BigDecimal;

import org.apache.commons.lang3.StringUtils;

public class ImpressaoCupomNFCe extends ImpressaoCupom
{
	/**
	 * Stays false until imprimeCorpo runs; when true, the QR block prints the contingency notice
	 * and omits the authorization protocol.
	 */
	private boolean isContigencia;
	protected ConfigService configService = ConfigService.getInstance();
	
	/**
	 * Builds the receipt body in order: environment banner, title, cancellation mark, column
	 * header, one block per item, quantity and value totals, then tenders and change. It also sets
	 * existeItemDesconto and existeItemCancelada for use outside this method.
	 */
	@Override
	protected void imprimeCorpo()
	{
		int numItem;
		String vAux = "", vAuxValores = "", textoImpresso = "";
		float valor = 0;
		double vrTotalDescItens = 0, totalQtdeItens = 0, qtde;
		boolean temFracionada = false;
		// The discount-per-item behaviour applies only when the price-table setting equals exactly
		// 2. Then the unit price shown is the product's current price for table 1 rather than the
		// item's display price.
		boolean utilizaDescItem = configService.asInt(Configs.GER_COMPORTAMENTO_TABELA_PRECO) == 2;

		// A record in the AGUARDANDO_ENVIO situation means the note was issued offline, which is
		// the contingency case.
		VendaSATNFCe vendaSATNFCeAguardEnvio = venda.getVendaSATNFCe(VendaSituacao.AGUARDANDO_ENVIO);
		if(vendaSATNFCeAguardEnvio != null){
			isContigencia = true;
		} else {
			isContigencia = false;
		}
		
		if(!venda.isCanceladoAberto()) {
			// Reads the first SAT/NFC-e record, so this expects at least one record whenever the
			// sale is not in the canceled-open state. Only the homologation environment prints a
			// banner.
			AmbienteEnum ambiente = AmbienteEnum.getAmiente(venda.getSatNFCe().get(0).getTipoAmbiente() + "");
			if(ambiente.equals(AmbienteEnum.HOMOLOGACAO)){
				daldanorImpressao.imprimeTexto(" NOTA EMITIDA EM AMBIENTE DE " + ambiente.getDescricao().toUpperCase() + "", fonte2NegDobraAlturaCentro);
				daldanorImpressao.avancaLinha();
			}
		}
		
		// The title uses two lines on a non-80mm printer or on an 80mm printer with fewer than 55
		// columns, and one line otherwise.
		if (!daldanorImpressao.isImpressao80mm()) {
			daldanorImpressao.imprimeTexto("Documento Auxiliar da Nota Fiscal", fonte2NegDobraAlturaCentro);
			daldanorImpressao.imprimeTexto("Consumidor Eletrônica", fonte2NegDobraAlturaCentro);
		} else if (qtdeCaracterFonte2 < 55) {
			daldanorImpressao.imprimeTexto("Documento Auxiliar da Nota Fiscal", fonte2NegDobraAlturaCentro);
			daldanorImpressao.imprimeTexto("Consumidor Eletrônica", fonte2NegDobraAlturaCentro);
		} else {
			daldanorImpressao.imprimeTexto("Documento Auxiliar da Nota Fiscal Consumidor Eletrônica", fonte2NegDobraAlturaCentro);
		}
		
		if (vendaCancelada) {
			daldanorImpressao.avancaLinha();
			daldanorImpressao.imprimeTexto("CANCELAMENTO", fonte2NegDobraAlturaCentro);			
		}
		
		daldanorImpressao.imprimeSeparadorFonte2();
		
		
		boolean imprimeTribItens = configService.asBoolean(Configs.GER_IMPRESSAO_TRIB_ITENS);
		String colunaVlTr = imprimeTribItens ? "| (VL TR R$)" : "";
		// colunaVlTr is non-empty exactly when imprimeTribItens is true, so this flag mirrors that
		// setting.
		boolean contemValorTribItens = !StringUtil.nullOrEmpty(colunaVlTr);
		
		// Column headers print only for a full, non-canceled receipt. There are three widths: 62
		// or more columns uses a spaced header, 48 to 61 a compact header, and anything narrower
		// splits the header over two lines.
		if(!vendaCancelada && !impressaoReduzida) {
			if(daldanorImpressao.isImpressao80mm()){
				if(qtdeCaracterFonte2 >= 62){
					daldanorImpressao.imprimeTexto("# | COD | DESC | QTD | UN | VL UN R$ " + colunaVlTr + " | VL ITEM R$");
				}else if (qtdeCaracterFonte2 >= 48){
					colunaVlTr = contemValorTribItens ? "|(VL TR R$)" : colunaVlTr;
					daldanorImpressao.imprimeTexto("#|COD|DESC|QTD|UN|VL UN R$"+ colunaVlTr +"|VL ITEM R$");
				}else{
					daldanorImpressao.imprimeTexto("# | COD | DESC | QTD | UN | VL UN R$ ");
					daldanorImpressao.imprimeTexto(colunaVlTr +" | VL ITEM R$");
				}
						
				
			} else {
				// On narrower paper the tax column label is split so that "|(VL TR" ends the first
				// header line and "R$)" starts the second.
				String colunaVlTrCifrao = "";
				if (contemValorTribItens) {
					colunaVlTr = "|(VL TR";
					colunaVlTrCifrao = "R$)";
				}
				daldanorImpressao.imprimeTexto("# |COD| DESC | QTD |UN|VL UN R$"+ colunaVlTr		);
				daldanorImpressao.imprimeTexto(colunaVlTrCifrao +"| VL ITEM R$", ConfigFonte.fonte2NormalEsquerda());
			}
			daldanorImpressao.imprimeSeparadorFonte2();
		}
		// Itens
		numItem = 1;
		// Canceled items only set existeItemCancelada. All other items add their discounts to
		// vrTotalDescItens, even in reduced print where no item line is written.
		for (VendaItem item : venda.getItens()) {
			if (!item.isCancelado()) {
				vrTotalDescItens += item.getTotalDescontos();
				
				qtde = item.getQtde();
				
				// Quantities are not summed for a canceled-open sale, so totalQtdeItens stays 0
				// and the total-quantity line below is skipped.
				if(!venda.isCanceladoAberto()){
					totalQtdeItens += qtde;
				}
				
				if(!impressaoReduzida){
					Mercadoria mercadoria = item.getMercadoria();
					
					String descReduzida = mercadoria != null ? mercadoria.getDescricaoReduzida() : null;
					// A missing product, or one without a short description, prints a placeholder.
					// The code-column branch below falls back to the informed code when
					// mercadoria is missing.
					String descMercadoria = mercadoria != null && descReduzida != null ? descReduzida.trim() : "Mercadoria excluída";

					// The sequence number is zero-padded to three digits, for example 7 becomes
					// "007". It advances only for items printed in the full layout.
					vAux = String.format("%03d", numItem).trim();
					if (configService.asBoolean(Configs.GER_IMP_CODIGO_INTERNO_CUPOM) && mercadoria != null) {
						// The chosen code is left-padded with zeros to 13 characters. The internal
						// integration code is used only when the setting is on and the product
						// exists; otherwise the code typed at sale time is used.
						vAux += " " + StringUtil.lpad(mercadoria.getCodigoIntegracao().trim(), '0', 13);
					} else {
						vAux += " " + StringUtil.lpad(item.getCodigoInformado().trim(), '0', 13);
					}
					vAux += " " + descMercadoria;
					
					// Fractional products print the double as is, and others are truncated to int,
					// so 2.0 prints as "2". A missing product prints the raw double, for example
					// "2.0".
					vAuxValores = " " + (mercadoria != null ? (mercadoria.isFracionada() ? qtde : (int) qtde) : qtde);
					
					// The approximate tax is the sum of the national, imported, state and
					// municipal federal values. It is shown in parentheses only when the setting
					// is on and the sum is positive.
					double vrAprox = item.getVrTribAproxNacionalFederal() + item.getVrTribAproxImportadosFederal() + item.getVrTribAproxEstadual() + item.getVrTribAproxMunicipal();

					vAuxValores += " " + (mercadoria != null ? mercadoria.getUnidadeMedida().getSiglaFiscal() : "UN");
					double valorDescVisual = 0.0;
					if(utilizaDescItem && mercadoria != null){
						valorDescVisual = item.getMercadoria().getPrecoAtual(1);
					} else{
						valorDescVisual = item.getValorUnitarioDisplay();
					}
					vAuxValores += " " + formataValorNumerico(valorDescVisual);
					vAuxValores += imprimeTribItens ? (vrAprox > 0 ? " (" + String.format("%.2f", vrAprox) + ")" : "") : "";
					vAuxValores += " " + formataValorNumerico(item.getValorTotal());
									
					// The code and description part is cut to the line width before the fit test.
					vAux = vAux.length() > qtdeCaracterFonte2 ? vAux.substring(0,qtdeCaracterFonte2) : vAux;
					
					// When both parts fit on one line, the gap between them is filled. Example:
					// width 48, a left part of 30 characters and a right part of 14 characters
					// give a gap of 4.
					if (vAux.length() + vAuxValores.length() <= qtdeCaracterFonte2) {
						vAux = StringUtil.concatenaEspacoString(vAux, qtdeCaracterFonte2 - (vAuxValores.length() + vAux.length()), true);
						daldanorImpressao.imprimeTexto(vAux + vAuxValores, ConfigFonte.fonte2NormalEsquerda());
					} else {
							
						// Otherwise the description goes on its own line, and a second line is
						// rebuilt with Utl.formataQtde and nf instead of formataValorNumerico,
						// with the total right-aligned.
						daldanorImpressao.imprimeTexto(vAux, ConfigFonte.fonte2NormalEsquerda());
	
						vAux = " " + (mercadoria != null ? (mercadoria.isFracionada() ? Utl.formataQtde(qtde) : (int) qtde) : qtde);
						vAux += " " + (mercadoria != null ? mercadoria.getUnidadeMedida().getSiglaFiscal() : "UN");
						vAux += imprimeTribItens ? (vrAprox > 0 ? " (" + String.format("%.2f", vrAprox) + ")" : "") : "";
						vAux += " " + nf.format(new BigDecimal(item.getValorUnitarioDisplay()));
	
						vAuxValores = " " + nf.format(new BigDecimal(item.getValorTotal()));
	
						// The "%Ns" format inserts N spaces. Example: width 48, a left part of 20
						// characters and a total of 10 characters give "%18s", so the line is
						// exactly 48 characters.
						vAux += String.format("%" + (qtdeCaracterFonte2 - (vAux.length() + vAuxValores.length())) + "s", "");
						daldanorImpressao.imprimeTexto(vAux + vAuxValores, vAux.trim().equals("") ? ConfigFonte.fonte2NormalDireita() : ConfigFonte.fonte2NormalEsquerda());
					}
					
					// Each adjustment line places its label at the left and the signed amount at
					// the right edge. Example: "desconto sobre o item" is 21 characters and "-
					// 1.50" is 6, so at width 48 there are 21 spaces between them.
					double descontoTP = item.getTotalDescontos();
					if (descontoTP > 0) {
						existeItemDesconto = true;
					
						vAux = "desconto sobre o item";
						vAuxValores = "- " + String.format("%.2f", descontoTP);
						vAux += String.format("%" + (qtdeCaracterFonte2 - (vAux.length() + vAuxValores.length())) + "s", "") + vAuxValores;
						daldanorImpressao.imprimeTexto(vAux, ConfigFonte.fonte2NormalEsquerda());
					}
					
					// The item surcharge and the order surcharge are added together and printed on
					// one line.
					if(item.getAcrescimo() > 0 || item.getAcrescimoPedido() > 0){
						vAux = "acréscimo sobre o item";
						vAuxValores = "+ " + String.format("%.2f", item.getAcrescimo() + item.getAcrescimoPedido());
						vAux += String.format("%" + (qtdeCaracterFonte2 - (vAux.length() + vAuxValores.length())) + "s", "") + vAuxValores;
						daldanorImpressao.imprimeTexto(vAux, ConfigFonte.fonte2NormalEsquerda());
					}
					
					if(item.getDescontoSubTotal() > 0){
						vAux = "rateio de desconto sobre subtotal";
						vAuxValores = "- " + String.format("%.2f", item.getDescontoSubTotal());
						vAux += String.format("%" + (qtdeCaracterFonte2 - (vAux.length() + vAuxValores.length())) + "s", "") + vAuxValores;
						daldanorImpressao.imprimeTexto(vAux, ConfigFonte.fonte2NormalEsquerda());
					}
					if(item.getAcrescimoSubTotal() > 0){
						vAux = "rateio de acréscimo sobre subtotal";
						vAuxValores = "+ " + String.format("%.2f", item.getAcrescimoSubTotal());
						vAux += String.format("%" + (qtdeCaracterFonte2 - (vAux.length() + vAuxValores.length())) + "s", "") + vAuxValores;
						daldanorImpressao.imprimeTexto(vAux,ConfigFonte.fonte2NormalEsquerda());
					}
					// Fractional status here comes from the unit of measure, not the product flag.
					// It decides whether the total quantity keeps its decimals.
					if (!temFracionada && mercadoria != null && mercadoria.getUnidadeMedida().isFracionada()) {
						temFracionada = true;
					}
					
					adicionaMensagemDePor(item, mercadoria);

					numItem++;
					
				} else {
					// In reduced print the discount flag is based on getDesconto, not on the
					// getTotalDescontos used in the full layout.
					if(item.getDesconto() > 0) {
						existeItemDesconto = true;
					}
				}
			} else {
				existeItemCancelada = true;
			}
		}
		// totais
		daldanorImpressao.avancaLinha();
		if (totalQtdeItens > 0) {
			// Without fractional units, the text before the decimal point is kept, so 5.0 prints
			// as "5".
			textoImpresso = formataTextoImpressoFonte2("Qtde total de itens", temFracionada ? String.valueOf(totalQtdeItens) : String.valueOf(totalQtdeItens).substring(0, String.valueOf(totalQtdeItens).indexOf(".")));
			daldanorImpressao.imprimeTexto(textoImpresso, ConfigFonte.fonte2NormalEsquerda());			
		}

		// The total adds valorDescTotalTP to the gross value and is narrowed to float before
		// formatting.
		valor = (new BigDecimal(venda.getValorBruto() + valorDescTotalTP)).floatValue();
		textoImpresso = formataTextoImpressoFonte2("Total R$", " " + nf.format(valor));
		daldanorImpressao.imprimeTexto(textoImpresso, ConfigFonte.fonte2NormalEsquerda());
		
		// The discount shown combines the sale discount, the summed item discounts and
		// valorDescTotalTP. It prints only when positive and the sale is not canceled-open.
		valor = (new BigDecimal(venda.getDesconto() + vrTotalDescItens + valorDescTotalTP)).floatValue();
		if (valor > 0 && !venda.isCanceladoAberto()) {
			textoImpresso = formataTextoImpressoFonte2("Desconto R$", nf.format(new BigDecimal(valor)));
			daldanorImpressao.imprimeTexto(textoImpresso, ConfigFonte.fonte2NormalEsquerda());
		}
		if(!venda.isCanceladoAberto()){
			textoImpresso = formataTextoImpressoFonte2("Valor a pagar R$", " " + nf.format(new BigDecimal(venda.getValorLiquido())));
			daldanorImpressao.imprimeTexto(textoImpresso, ConfigFonte.fonte2NormalEsquerda());
		}
		// ------------
		// Finalizadoras
		// -------------
		if (venda.getSituacao().equivalente(VendaSituacao.FECHADA) || !venda.isCanceladoAberto()) {
			// obtem o objeto da finalizadora que devolveu valor negativo (TROCO)
			for (FinalizadoraValor itemTroco : venda.getFinalizadoras()) {
				// When several non-canceled tenders are negative, the last one in list order
				// becomes finalizadoraTroco.
				if (!itemTroco.isCancelado()) {
					if (itemTroco.getValorLiquido() < 0) {
						finalizadoraTroco = itemTroco;
					}
				}
			}
			
			// Every non-canceled tender prints with its net value, including a negative change
			// entry.
			for (FinalizadoraValor item : venda.getFinalizadoras()) {
				if (!item.isCancelado()) {
					vAux = item.getFinalizadora().getDescricao();
					vAuxValores = " " + nf.format(new BigDecimal(item.getValorLiquido()));
					vAux += String.format("%" + (qtdeCaracterFonte2 - (vAux.length() + vAuxValores.length())) + "s", "");
					daldanorImpressao.imprimeTexto(vAux + vAuxValores, ConfigFonte.fonte2NormalEsquerda());
				}
			}
			
			if (venda.getValorTroco() > 0) {
				vAux = "Troco R$";
				vAuxValores = " " + nf.format(new BigDecimal(venda.getValorTroco()));
				vAux += String.format("%" + (qtdeCaracterFonte2 - (vAux.length() + vAuxValores.length())) + "s", "");
				daldanorImpressao.imprimeTexto(vAux + vAuxValores, ConfigFonte.fonte2NormalEsquerda());
			}

		}
		
	}

	/**
	 * Skipped entirely for a canceled-open sale. Otherwise it prints the notices, the lookup URL,
	 * the formatted key, a barcode and the QR block.
	 */
	@Override
	protected void imprimeQrCode() {
		if (!venda.isCanceladoAberto()){
			daldanorImpressao.imprimeSeparadorFonte2();
			
			if (isContigencia) {
				daldanorImpressao.imprimeTexto("EMITIDA EM CONTINGÊNCIA", fonte2NegCentro);
			}
			
			if (venda.getSituacao() == VendaSituacao.CANCELADA) {
				daldanorImpressao.imprimeTexto("NFC-e CANCELADA", fonte2NegCentro);
			}
			
			daldanorImpressao.imprimeTexto("Consulta pela Chave de Acesso em: ", fonte2NegCentro);
			
			// The fiscal record is selected by the sale's current situation, and its URL prints
			// only when present.
			VendaSATNFCe vendaSATNFCe = venda.getVendaSATNFCe(venda.getSituacao());
			
			if(!StringUtil.nullOrEmpty(vendaSATNFCe.getUrlChave())) {
				daldanorImpressao.imprimeTexto(vendaSATNFCe.getUrlChave());
			}
			
			
			// Removing the "CFe", "NFe" and "Canc" markers leaves the key itself. The substrings
			// below expect 44 characters.
			String chave = venda.getChaveCFe(venda.getSituacao()).replace("CFe", "").replace("NFe", "").replace("Canc", "");

			String chaveFormatada =FormattersUtils.getChaveAcessoMask(chave);
			
			// When the masked key does not fit, it is split into groups of four: the first 20
			// characters make 5 groups and the last 24 make 6 groups.
			if(qtdeCaracterFonte2 >= chaveFormatada.length()) {
				daldanorImpressao.imprimeTexto(chaveFormatada);
			}else{
				String chaveParcial = chave.substring(0, 4)+" "+chave.substring(4, 8)+" "+chave.substring(8, 12)+" "+chave.substring(12, 16)+" "+chave.substring(16, 20);
                daldanorImpressao.imprimeTexto(chaveParcial);				
                chaveParcial = chave.substring(20, 24)+" "+chave.substring(24, 28)+" "+chave.substring(28, 32)+" "+chave.substring(32, 36)+" "+chave.substring(36, 40)+" "+chave.substring(40, 44);
                daldanorImpressao.imprimeTexto(chaveParcial);
			}
			
			// The barcode depends on the model. Epson TM-T88 prints two 22-character halves,
			// Swedas prints the whole key taller and narrower, Bematech uses type A, and others
			// use type C.
			switch (dispositivoImpressao.getPdvDispositivoImpressao()) {
			case EPSONTMT88:
				daldanorImpressao.imprimeCodigoBarra(chave.substring(0, 22), DaldanorImpressao.Alinhamento.CENTRO, DaldanorImpressao.BarcodeImprimirTexto.SEMTEXTO, DaldanorImpressao.BarcodeTipo.TIPOC, DaldanorImpressao.AlturaBarCode.TAMANHO1, DaldanorImpressao.LarguraBarCode.TAMANHO2);
				daldanorImpressao.avancaLinha();
				daldanorImpressao.imprimeCodigoBarra(chave.substring(22, 44), DaldanorImpressao.Alinhamento.CENTRO, DaldanorImpressao.BarcodeImprimirTexto.SEMTEXTO, DaldanorImpressao.BarcodeTipo.TIPOC, DaldanorImpressao.AlturaBarCode.TAMANHO1, DaldanorImpressao.LarguraBarCode.TAMANHO2);
				break;

			case SWEDASI300SIX:
				daldanorImpressao.imprimeCodigoBarra(chave, DaldanorImpressao.Alinhamento.CENTRO, DaldanorImpressao.BarcodeImprimirTexto.SEMTEXTO, DaldanorImpressao.BarcodeTipo.TIPOC, DaldanorImpressao.AlturaBarCode.TAMANHO3, DaldanorImpressao.LarguraBarCode.TAMANHO1);
				break;
			
			case BEMATECHMP4200:
				daldanorImpressao.imprimeCodigoBarra(chave, DaldanorImpressao.Alinhamento.CENTRO, DaldanorImpressao.BarcodeImprimirTexto.SEMTEXTO, DaldanorImpressao.BarcodeTipo.TIPOA);
				break;
			default: 
				daldanorImpressao.imprimeCodigoBarra(chave, DaldanorImpressao.Alinhamento.CENTRO, DaldanorImpressao.BarcodeImprimirTexto.SEMTEXTO, DaldanorImpressao.BarcodeTipo.TIPOC);
				break;
			}
			
			String qrcode = "";
			try {
				// The signature bytes are decoded as UTF-8. On failure the error is logged and an
				// empty string still flows into the QR steps.
				qrcode = new String(vendaSATNFCe.getAssinaturaQRCODECFe(), "UTF-8").trim();
			} catch (Exception e) {//codigos usam utf-8
				DaldanorLogger.error(e);
			}

			// The order matters: the QR area must be defined before printing into it, and the
			// information area before writing the consumer data.
			defineAreaQrCode(qrcode);
			imprimeQrCode(qrcode);
			defineAreaInformacoes(qrcode);
			imprimeInformacoesNFCe(vendaSATNFCe);
			retornaModoImpressao();			
		}
	}

	/**
	 * Prints the consumer document, masked, or "NÃO IDENTIFICADO" when it is empty. Swedas puts
	 * label and value on one line after a blank line, and other printers use two lines.
	 */
	private void imprimeInformacoesNFCe(VendaSATNFCe vendaSATNFCe) {
		PdvDispositivoImpressao dispImp = dispositivoImpressao.getPdvDispositivoImpressao();
		String cpfCnpj = venda.getCpfCnpj();
		cpfCnpj = !StringUtil.nullOrEmpty(cpfCnpj) ? FormattersUtils.getCpfCnpjfMask(cpfCnpj) : "NÃO IDENTIFICADO";		
		if(dispImp == PdvDispositivoImpressao.SWEDASI300SIX)
		{
			daldanorImpressao.avancaLinha();
			daldanorImpressao.imprimeTexto("Consumidor: " + cpfCnpj, ConfigFonte.fonte2NormalEsquerda());
		}  else {
			daldanorImpressao.imprimeTexto("Consumidor:");
			daldanorImpressao.imprimeTexto(cpfCnpj);
		}
		
		if (!StringUtil.nullOrEmpty(venda.getNome())) {
			daldanorImpressao.imprimeTexto(venda.getNome(), ConfigFonte.fonte2NormalEsquerda());
		}
		
		// The note number is zero-padded to 9 digits and the series, taken from the PDV code, to 3
		// digits. For example, 42 prints as "000000042".
		daldanorImpressao.imprimeTexto("NFC-e Nº: " + StringUtils.leftPad(venda.getnNF() + "", 9, "0"), ConfigFonte.fonte2NormalEsquerda());
		daldanorImpressao.imprimeTexto("Série Nº: " + StringUtils.leftPad(venda.getPdv().getCodigo() + "", 3, "0"), ConfigFonte.fonte2NormalEsquerda());
		
		String datahoraEmissao = DateUtils.dateTimeCompleteToStr(venda.getDataHora());
		
		// On Epson TM-T88 the date and time are split: the first 10 characters follow "Emissão:"
		// and the text from index 11 goes on the next line.
		switch (dispImp) {
		case EPSONTMT88:
			daldanorImpressao.imprimeTexto("Emissão: "+ datahoraEmissao.substring(0,10),ConfigFonte.fonte2NormalEsquerda());
			daldanorImpressao.imprimeTexto(datahoraEmissao.substring(11), ConfigFonte.fonte2NormalEsquerda());				
			break;
		default:
			daldanorImpressao.imprimeTexto("Emissão: "+ datahoraEmissao,ConfigFonte.fonte2NormalEsquerda());
			break;
		}
		// The authorization protocol is printed only outside contingency.
		if(!isContigencia){
			switch (dispImp) {
			case EPSONTMT88:
				daldanorImpressao.imprimeTexto("Protocolo autorização: ", ConfigFonte.fonte2NormalEsquerda());
				break;
			default:
				daldanorImpressao.imprimeTexto("Protocolo de autorização: ", ConfigFonte.fonte2NormalEsquerda());
				break;
			}
			daldanorImpressao.imprimeTexto(vendaSATNFCe.getProtocoloRetornoSefaz(), ConfigFonte.fonte2NormalEsquerda());
		}
		
		if(StringUtil.nullOrEmpty(venda.getNome())){
			daldanorImpressao.avancaLinha();
		}
	}

	/**
	 * The QR size comes from getTamanhoQrCodeModoPagina using the text length. POSTECH printers
	 * add a line feed afterwards.
	 */
	private void imprimeQrCode(String qrcode) {
		DaldanorImpressao.TamanhoQRCode tamanhoQrCodeModoPagina = getTamanhoQrCodeModoPagina(qrcode.length());
		daldanorImpressao.imprimeQRCode(qrcode, DaldanorImpressao.Alinhamento.CENTRO, tamanhoQrCodeModoPagina);
		switch(dispositivoImpressao.getPdvDispositivoImpressao()){
			case POSTECH_POSK210A:
				daldanorImpressao.avancaLinha();
				break;
		}
	}

	/**
	 * GENERIC and GPRINTER do nothing here. Other printers set a second print area with the same
	 * computed height as the QR area.
	 */
	private void defineAreaInformacoes(String qrcode) {
		switch(dispositivoImpressao.getPdvDispositivoImpressao()){
		case GENERIC:
		case GPRINTER:
			break;
		default: 
			int alturaCalculadaAreaQrCode = getAlturaCalculadaAreaQrCode(qrcode);
			defineAreaImpressao(300, 20, 500, alturaCalculadaAreaQrCode);
		}		
	}

	/**
	 * GENERIC and GPRINTER need no setup, and POSTECH only advances a line. Other printers enter
	 * page mode before setting the QR area.
	 */
	private void defineAreaQrCode(String qrcode) {
		switch(dispositivoImpressao.getPdvDispositivoImpressao()){
			case GENERIC:
			case GPRINTER:
				break;
			case POSTECH_POSK210A:
				daldanorImpressao.avancaLinha();
				break;
			default: 
				int alturaCalculadaAreaQrCode = getAlturaCalculadaAreaQrCode(qrcode);
				defineModoPagina();
				defineAreaImpressao(8, 8, 420, alturaCalculadaAreaQrCode);
		}
	}

    /**
     * When the offer-text setting is on and the item is on offer, this prints "De:" with the sale
     * price and "Por:" with the offer price. Both prices come from the product's price for the
     * item's price table.
     */
    private void adicionaMensagemDePor(VendaItem item, Mercadoria mercadoria) {
    	if (configService.asBoolean(Configs.GER_IMPRIMIR_TEXTO_OFERTA_ITEM) && item.isMercadoriaOferta()) {

    		String precoVenda = formataValorNumerico(mercadoria.getMercadoriaPreco(item.getTabelaPrecoId()).getPrecoVenda());
    		String precoOferta = formataValorNumerico(mercadoria.getMercadoriaPreco(item.getTabelaPrecoId()).getPrecoOferta());

    		String textoImpresso = "De: ".concat(precoVenda).concat(" Por: ").concat(precoOferta);
    		daldanorImpressao.imprimeTexto(textoImpresso, ConfigFonte.fonte2NormalEsquerda());
    	}
    }
	
	/**
	 * Returns the minimum height for the QR information block by printer model: 420 for Bematech
	 * MP-4200, 260 for Epson TM-P80 and 500 for all others.
	 */
	@Override
	protected int getAlturaMinimaInfoQRCode() {
		
		switch (dispositivoImpressao.getPdvDispositivoImpressao()) {
		case BEMATECHMP4200:
			return 420;
		case EPSONTMP80:
			return 260;
		default:
			return 500;
		}
	}

}
