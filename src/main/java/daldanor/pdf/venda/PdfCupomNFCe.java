/*
 * Renders the body and footer of an NFC-e consumer receipt onto the inherited pdf builder,
 * extending the base coupon layout. geraCorpo prints the environment warning, the item table, the
 * totals and the payments, and it also sets the two contingency flags. geraQrCode reads those
 * flags to choose between the contingency label, the authorization protocol and the copy label, so
 * geraCorpo must run first for the footer to match. The footer then prints the access key, the
 * barcode, the QR code, the consumer, the number and series, the tax total and the state lookup
 * URL.
 */
package daldanor.pdf.venda;

import daldanor.common.utils.FormattersUtils;
import daldanor.common.utils.StringUtil;
import daldanor.common.utils.Utl;
import daldanor.entidades.AmbienteEnum;
import daldanor.entidades.Configs;
import daldanor.entidades.Mercadoria;
import daldanor.entidades.VendaItem;
import daldanor.entidades.VendaSATNFCe;
import daldanor.entidades.VendaSituacao;
import daldanor.pdf.DaldanorPDF.Alinhamento;
import daldanor.pdf.DaldanorPDF.Estilo;
import daldanor.pdf.DaldanorPDF.Fonte;
import daldanor.pdf.DaldanorPDF.TamanhoQRCode;
import daldanor.pdv.core.WebServiceEndereco;
import daldanor.service.ConfigService;

import java.text.SimpleDateFormat;

import org.apache.commons.lang3.StringUtils;

public class PdfCupomNFCe extends PdfCupom {

    // Indica se a venda está em modo de contingencia
    private boolean isContigencia;
    /**
     * Holds the isContigencia value from the previous geraCorpo call on this instance; geraQrCode
     * uses it to keep the contingency label and to print the establishment copy label.
     */
    private boolean voltaContingencia;

    @Override
    protected void geraCorpo() {
    	
        double vrTotalDescItens = 0;
        double totalQtdeItens = 0;
        boolean temFracionada = false;
        // Copied before isContigencia is recomputed, e.g. the first render with a pending record
        // sets isContigencia true, and a later render after sending gives isContigencia false and
        // voltaContingencia true.
        voltaContingencia = isContigencia;
        VendaSATNFCe vendaSATNFCeAguardEnvio = venda.getVendaSATNFCe(VendaSituacao.AGUARDANDO_ENVIO);
        // Contingency depends only on whether the sale has a record in AGUARDANDO_ENVIO.
        if(vendaSATNFCeAguardEnvio != null){
            isContigencia = true;
        }else{
            isContigencia = false;
        }
        // Imprimir Itens - Inicio ------------------------------------------------------------------------------------------------------

        AmbienteEnum ambiente = AmbienteEnum.getAmiente(venda.getSatNFCe().get(0).getTipoAmbiente() + "");

        // The environment comes from the first SAT/NFC-e record's tipoAmbiente, converted to a
        // string for the lookup.
        if (ambiente.equals(AmbienteEnum.HOMOLOGACAO)) {
            pdf.geraTexto("NOTA EMITIDA EM AMBIENTE DE " + ambiente.getDescricao().toUpperCase() + "", Fonte.FONTE2, Estilo.NEGRITO, Alinhamento.CENTRO);
            pdf.avancaLinha();
        }

        pdf.geraTexto("Documento Auxiliar da Nota Fiscal Consumidor Eletrônica", Fonte.FONTE2, Estilo.NEGRITO, Alinhamento.CENTRO);
        pdf.geraLinhaSeparadora(Fonte.FONTE2, Estilo.NORMAL);
        // Cancelled sales and reduced prints skip the column header and item lines, but the loop
        // below still accumulates discounts and quantities.
        if (!vendaCancelada && !impressaoReduzida) {
            pdf.geraTexto("COD   |   DESC      |   QTD   |   UN   |   VL UN R$   |    TOTAL", Fonte.FONTE2, Estilo.NORMAL, Alinhamento.CENTRO);
            pdf.geraLinhaSeparadora(Fonte.FONTE2, Estilo.NORMAL);
        }
        for (VendaItem item : venda.getItens()) {

            if (!item.isCancelado()) {

                // Only non-cancelled items add to the discount and quantity totals.
                vrTotalDescItens += item.getTotalDescontos();
                totalQtdeItens += item.getQtde();

                if (!vendaCancelada && !impressaoReduzida) {
                    String descMercadoria = "";
                    Mercadoria mercadoria = item.getMercadoria();
                    if (mercadoria != null && mercadoria.getDescricaoReduzida() != null) {
                        descMercadoria = mercadoria.getDescricaoReduzida().trim();
                    } else {
                        descMercadoria = "Mercadoria excluída";
                    }

                    // Formatar código para emissão do cupom
                    String codigoFormatadoMerc = "";
                    String codIntegracao = "";
                    // The integration code is used only when the config flag is on and the
                    // merchandise still exists; otherwise the code typed at sale time is printed.
                    if( mercadoria != null && ConfigService.getInstance().asBoolean(Configs.GER_IMP_CODIGO_INTERNO_CUPOM) ){
                    	codIntegracao = mercadoria.getCodigoIntegracao().trim();
                    }else{
                    	codIntegracao = item.getCodigoInformado().trim();
                    }
                    // Left-pads to 13 characters: "123" gives "0000000000123". A 15-character code
                    // keeps only its last 13 characters, because substring(15) of the 28-character
                    // string drops the first 15.
                    codigoFormatadoMerc = ("0000000000000" + codIntegracao).substring(codIntegracao.length()).trim();
                    String qtde = "";
                    // Fractional items print the raw double, while others are cast to int, so a
                    // quantity of 2.0 prints "2".
                    if(item.getMercadoria() != null && item.getMercadoria().isFracionada()){
                    	qtde = String.valueOf(item.getQtde());
                    }else{
                    	qtde = String.valueOf((int)item.getQtde());
                    }
                    // A deleted merchandise falls back to the "UN" unit.
                    String siglaUn = mercadoria != null ? mercadoria.getUnidadeMedida().getSiglaFiscal() : "UN";
                    String vlrUnitario = Utl.formataMoeda(item.getValorUnitarioDisplay());
                    String vlrTotal = "";

                    // Busca total de tributos aproximados por item do cupom.
                    double valorTrib = item.getVrTribAproxNacionalFederal() + item.getVrTribAproxImportadosFederal()+ item.getVrTribAproxEstadual() + item.getVrTribAproxMunicipal();

					// The approximate tax (federal, imported, state and municipal) shows in
					// parentheses before the item total only when it is positive.
					if (valorTrib > 0) {
						vlrTotal = "(" + Utl.formataMoeda(valorTrib) + ")";
					}
					vlrTotal += " " + Utl.formataMoeda(item.getValorTotal());

                    pdf.geraTextoTab(codigoFormatadoMerc + " " + descMercadoria, qtde + " " + siglaUn + " " + vlrUnitario + " " + vlrTotal, Fonte.FONTE2, Estilo.NORMAL);
                    super.geraDadosAdicionaisItem(item);

                    // temFracionada is set only in the printing branch, so it stays false for
                    // reduced or cancelled prints.
                    if (!temFracionada && mercadoria != null && mercadoria.getUnidadeMedida().isFracionada()) {
                        temFracionada = true;
                    }
                } else {
                    // In reduced mode no item lines print, and only the presence of a discounted
                    // item is recorded in the inherited flag.
                    if (item.getDesconto() > 0) {
                        existeItemDesconto = true;
                    }
                }
            } else {
                existeItemCancelada = false;
            }
        }
        
        if (!vendaCancelada) {
            pdf.avancaLinha();

            if (totalQtdeItens > 0) {
                // Without fractional items, the text is cut at the dot, so 5.0 prints "5". When
                // temFracionada stayed false, 2.5 prints "2".
                pdf.geraTextoTab("Qtde total de itens", temFracionada ? String.valueOf(totalQtdeItens) : String.valueOf(totalQtdeItens).substring(0,String.valueOf(totalQtdeItens).indexOf(".")), Fonte.FONTE2, Estilo.NORMAL);
            }
            pdf.geraTextoTab("TOTAL R$", Utl.formataMoeda(venda.getValorLiquido()), Fonte.FONTE1, Estilo.NEGRITO);

            // The shown discount is the sale-level discount plus the sum of the item discounts,
            // e.g. 1.00 + 0.50 = 1.50.
            double vlr = venda.getDesconto() + vrTotalDescItens;
            if (vlr > 0) {
                pdf.geraTextoTab("Desconto R$", Utl.formataMoeda(vlr), Fonte.FONTE2, Estilo.NEGRITO);
            }

            pdf.geraTextoTab("Valor a pagar R$", Utl.formataMoeda(venda.getValorLiquido()), Fonte.FONTE2, Estilo.NEGRITO);
            // Payments, change and delivery fee print only for sales that are closed or awaiting
            // sending.
            if (venda.getSituacao() == VendaSituacao.FECHADA || venda.getSituacao() == VendaSituacao.AGUARDANDO_ENVIO) {
                super.geraFinalizadoras();
                super.geraTroco();
                super.geraTaxaEntrega();
            }
        }
        // Imprimir Itens - Fim ---------------------------------------------------------------------------------------------------------
    }

    @Override
    protected void geraQrCode() {
        String vAux = "";

        pdf.geraLinhaSeparadora(Fonte.FONTE2, Estilo.NORMAL);

        // The label shows if either this render or the previous one was in contingency.
        if(isContigencia || voltaContingencia){
            pdf.geraTexto("EMITIDA EM CONTINGÊNCIA", Fonte.FONTE2, Estilo.NEGRITO, Alinhamento.CENTRO);
        }
        if(venda.getSituacao() == VendaSituacao.CANCELADA){
            pdf.geraTexto("NFC-e CANCELADA", Fonte.FONTE2, Estilo.NEGRITO, Alinhamento.CENTRO);
        }

        pdf.geraTexto("Consulta pela Chave de Acesso em: ", Fonte.FONTE2, Estilo.NEGRITO, Alinhamento.CENTRO);
        // The record is picked by the sale's current situation and supplies the URL, QR signature,
        // protocol and environment used below.
        VendaSATNFCe vendaSATNFCe = venda.getVendaSATNFCe(venda.getSituacao());
        if(!(StringUtil.nullOrEmpty(vendaSATNFCe.getUrlChave()))) {
        	pdf.geraTexto(vendaSATNFCe.getUrlChave(), Fonte.FONTE2, Estilo.NORMAL, Alinhamento.CENTRO);
        }

        // Removing the "CFe"/"NFe" prefixes leaves the bare key for the mask and the barcode.
        String chave = venda.getChaveCFe(venda.getSituacao()).replace("CFe", "").replace("NFe", "");

        pdf.geraTexto(FormattersUtils.getChaveAcessoMask(chave), Fonte.FONTE2, Estilo.NORMAL, Alinhamento.CENTRO);
        pdf.geraCodigoBarras(chave, Alinhamento.CENTRO);

        String qrcode = "";
    	try {
    		// The stored QR bytes are decoded as UTF-8; if that throws, qrcode stays empty and an
    		// empty QR is generated.
    		qrcode = new String(vendaSATNFCe.getAssinaturaQRCODECFe(), "UTF-8");
    	} catch (Exception e) {
    	}

        // SAT sales get the smaller TAMANHO3 QR code, and all others get TAMANHO4.
        pdf.geraQrCode(qrcode.trim(), Alinhamento.CENTRO, venda.isSat() ? TamanhoQRCode.TAMANHO3 : TamanhoQRCode.TAMANHO4);

        // Both a null and an empty CPF/CNPJ end up as "NÃO IDENTIFICADO".
        vAux += venda.getCpfCnpj() != null && !venda.getCpfCnpj().equals("") ? venda.getCpfCnpj() : "";
        if (!vAux.equals("")) {
            vAux = FormattersUtils.getCpfCnpjfMask(vAux);
        } else {
            vAux = "NÃO IDENTIFICADO";
        }

        pdf.geraTexto("Consumidor: " + vAux, Fonte.FONTE2, Estilo.NORMAL);

        vAux = venda.getNome() != null && !venda.getNome().equals("") ? venda.getNome() : "";
        pdf.geraTexto(vAux, Fonte.FONTE2, Estilo.NORMAL);

        // The note number is zero-padded to nine digits, e.g. 42 becomes "000000042".
        pdf.geraTexto("NFC-e Nº: " + StringUtils.leftPad(venda.getnNF() + "", 9, "0"), Fonte.FONTE2, Estilo.NORMAL);

        // Cancellation is tested with equivalente rather than ==, unlike the checks above.
        if (!venda.getSituacao().equivalente(VendaSituacao.CANCELADA)) {

            // The series is the PDV code padded to three digits, e.g. 7 becomes "007".
            pdf.geraTexto("Série Nº: " + StringUtils.leftPad(venda.getPdv().getCodigo() + "", 3, "0"), Fonte.FONTE2, Estilo.NORMAL);

            vAux = new SimpleDateFormat("dd/MM/yyyy").format(venda.getDataHora());
            vAux += " " + new SimpleDateFormat("HH:mm:ss").format(venda.getDataHora());
            pdf.geraTexto("Emissão: " + vAux, Fonte.FONTE2, Estilo.NORMAL);

            // The authorization protocol prints only outside contingency; otherwise a copy label
            // takes its place.
            if (!isContigencia && !voltaContingencia) {
                pdf.geraTexto("Protocolo de autorização: ", Fonte.FONTE2, Estilo.NORMAL);
                pdf.geraTexto(vendaSATNFCe.getProtocoloRetornoSefaz(), Fonte.FONTE2, Estilo.NORMAL);
            } else {
                if (!voltaContingencia) {
                    vAux = "Via Consumidor";
                } else {
                    vAux = "Via Estabeleciomento";
                }
                pdf.geraTexto(vAux, Fonte.FONTE2, Estilo.NORMAL);
            }

            // An extra line is advanced when the consumer name is null or empty.
            if (venda.getNome() == null || (venda.getNome() != null && venda.getNome().equals(""))) {
                pdf.avancaLinha();
            }

        } else {
            pdf.geraTexto("Protocolo de cancelamento: ", Fonte.FONTE2, Estilo.NORMAL);
            pdf.geraTexto(vendaSATNFCe.getProtocoloRetornoSefaz(), Fonte.FONTE2, Estilo.NORMAL);
        }

        // Verifica se deve mostrar valor total de tributos
        if (venda.getVrTribAprox() > 0 && venda.getSituacao() == VendaSituacao.FECHADA) {
			// The total is printed only for closed sales with a positive approximate tax.
			pdf.geraTexto("Tributos Incidentes Lei Federal 12.741/12 - Total R$ " + Utl.formataMoeda(venda.getVrTribAprox()),Fonte.FONTE2, Estilo.NORMAL,Alinhamento.CENTRO);
		}

        // Environment type 2 selects the "h" address set and any other value selects "p", matching
        // how the homologation warning at the top of the receipt treats HOMOLOGACAO.
        WebServiceEndereco endereco = WebServiceEndereco.gerEnderecos(venda.getPdv().getLoja().getUf().getDescricao(),(vendaSATNFCe.getTipoAmbiente() == 2 ? "h" : "p"));
        // The state's NFC-e lookup URL is printed, or ")" when no address is found for the state
        // and environment.
        vAux = endereco != null ? endereco.getUrlConsultaNFCe() : ")";
        pdf.geraTexto("Consulte o QR Code pelo link:", Fonte.FONTE2, Estilo.NORMAL,Alinhamento.CENTRO);
        pdf.geraTexto(vAux, Fonte.FONTE2, Estilo.NORMAL, Alinhamento.CENTRO);

        // A blank line and a separator close the footer.
        pdf.avancaLinha();

        pdf.geraLinhaSeparadora(Fonte.FONTE2, Estilo.NORMAL);
    }
}
