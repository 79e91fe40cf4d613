/*
 * Prints the SAT fiscal section of a receipt through the inherited pdf helper, reading from the
 * inherited venda. Nothing is printed for a sale that is isCanceladoAberto. For a cancelled sale,
 * it first prints the original closed CFe: total, consumer, serial, date, key, barcode, and a QR
 * of the signature alone. It then prints a heading for the cancellation CFe. Next, for the record
 * that matches the sale's current situation, it prints the consumer (only when not cancelled),
 * serial, date, key, barcode and a pipe-joined QR, and ends with a dashed separator.
 */
package daldanor.pdf.venda;

import daldanor.common.utils.FormattersUtils;
import daldanor.common.utils.MathUtil;
import daldanor.entidades.VendaSATNFCe;
import daldanor.entidades.VendaSituacao;
import daldanor.pdf.DaldanorPDF;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;

public class PdfCupomGenerico extends PdfCupom {

	@Override
	protected void geraQrCode() {
		
		// In the cancelled branch, this empty record is what gets read if no FECHADA record
		// exists.
		VendaSATNFCe vendaSATNFCe = new VendaSATNFCe();
		
		if (venda.isCanceladoAberto()) return;
		
		// The first FECHADA record of a cancelled sale is its original emission, shown before the
		// cancellation data.
		if (venda.getSituacao().equivalente(VendaSituacao.CANCELADA)) {
			for(VendaSATNFCe sat : venda.getSatNFCe()) {
				if (sat.getSituacao().equivalente(VendaSituacao.FECHADA)) {
					vendaSATNFCe = sat;
					break;
				}
			}
			
			String cabecalho = "DADOS DO CUPOM FISCAL ELETRÔNICO CANCELADO ";
			pdf.geraTexto(cabecalho, DaldanorPDF.Fonte.FONTE2, DaldanorPDF.Estilo.NEGRITO);
			pdf.geraTexto("TOTAL " + MathUtil.formataValorMonetario(vendaSATNFCe.getValorEmitidoCFe()), DaldanorPDF.Fonte.FONTE2, DaldanorPDF.Estilo.NEGRITO);
			String vAux = "";
			// The masked CPF/CNPJ is followed directly by the name, with no separator between
			// them.
			vAux += vendaSATNFCe.getCpfCNPJEmitidoCFe() != null && !vendaSATNFCe.getCpfCNPJEmitidoCFe().equals("") ? vendaSATNFCe.getCpfCNPJEmitidoCFe() : "";
			if (!vAux.equals(""))
				vAux = FormattersUtils.getCpfCnpjfMask(vAux);
			vAux += venda.getNome() != null && !venda.getNome().equals("") ? venda.getNome() : "";
			pdf.geraTexto("Consumidor: " + vAux, DaldanorPDF.Fonte.FONTE2, DaldanorPDF.Estilo.NORMAL, DaldanorPDF.Alinhamento.CENTRO);
			// Pads the serial to nine digits and splits it into groups of three; for example, 1234
			// becomes "000001234" and prints as "000 001 234".
			vAux = String.format("%09d", vendaSATNFCe.getnSerieSat());
			pdf.geraTexto("Nº Série SAT " + vAux.substring(0, 3) + " " + vAux.substring(3, 6) + " " + vAux.substring(6, 9), DaldanorPDF.Fonte.FONTE2, DaldanorPDF.Estilo.NORMAL, DaldanorPDF.Alinhamento.CENTRO);
			pdf.geraTexto(new SimpleDateFormat("dd/MM/yyyy").format(vendaSATNFCe.getDataHoraEmissaoCFe()) + " - " 
						+ new SimpleDateFormat("HH:mm:ss").format(vendaSATNFCe.getDataHoraEmissaoCFe()), 
							DaldanorPDF.Fonte.FONTE2, DaldanorPDF.Estilo.NORMAL, DaldanorPDF.Alinhamento.CENTRO);
			// Drops the "CFe" and "NFe" prefixes before masking; the barcode uses the masked key
			// with its spaces removed.
			String chave = vendaSATNFCe.getChaveCFe().replace("CFe", "").replace("NFe", "");
			chave = FormattersUtils.getChaveAcessoMask(chave);
			pdf.geraTexto(chave, DaldanorPDF.Fonte.FONTE2, DaldanorPDF.Estilo.NORMAL, DaldanorPDF.Alinhamento.CENTRO);
			pdf.geraCodigoBarras(chave.replace(" ", ""), DaldanorPDF.Alinhamento.CENTRO, DaldanorPDF.BarcodeImprimirTexto.SEMTEXTO);
			String qrcode = "";
			try {
				// For the original CFe, the QR holds only the signature bytes decoded as UTF-8; if
				// decoding fails, the QR text stays empty.
				qrcode = new String(vendaSATNFCe.getAssinaturaQRCODECFe(), "UTF-8");
			} catch (Exception e) { }
			pdf.geraQrCode(qrcode, DaldanorPDF.Alinhamento.CENTRO, DaldanorPDF.TamanhoQRCode.TAMANHO2);
			pdf.geraTexto("----------------------------------------------------------------", DaldanorPDF.Fonte.FONTE2, DaldanorPDF.Estilo.NORMAL, DaldanorPDF.Alinhamento.CENTRO);
			pdf.geraTexto("DADOS DO CUPOM FISCAL ELETRÔNICO DE CANCELAMENTO", DaldanorPDF.Fonte.FONTE2, DaldanorPDF.Estilo.NEGRITO, DaldanorPDF.Alinhamento.CENTRO);
		} 

		String vAux = "";
		// For a cancelled sale this is the cancellation record, not the original one found above.
		vendaSATNFCe = venda.getVendaSATNFCe(venda.getSituacao());
		// A cancelled sale already printed its consumer line in the block above, so it is skipped
		// here.
		if (!venda.getSituacao().equivalente(VendaSituacao.CANCELADA)) {
			vAux += vendaSATNFCe.getCpfCNPJEmitidoCFe() != null && !vendaSATNFCe.getCpfCNPJEmitidoCFe().equals("") ? vendaSATNFCe.getCpfCNPJEmitidoCFe() : "";
			if (!vAux.equals(""))
				vAux = FormattersUtils.getCpfCnpjfMask(vAux);
			pdf.geraTexto("Consumidor: " + vAux, DaldanorPDF.Fonte.FONTE2, DaldanorPDF.Estilo.NORMAL, DaldanorPDF.Alinhamento.CENTRO);
			vAux = venda.getNome() != null && !venda.getNome().equals("") ? venda.getNome() : "";
			pdf.geraTexto(vAux, DaldanorPDF.Fonte.FONTE2, DaldanorPDF.Estilo.NORMAL, DaldanorPDF.Alinhamento.CENTRO);
		}
		
		vAux = String.format("%09d", vendaSATNFCe.getnSerieSat());
		pdf.geraTexto("Nº Série SAT " + vAux.substring(0, 3) + " " + vAux.substring(3, 6) + " " + vAux.substring(6, 9), DaldanorPDF.Fonte.FONTE2, DaldanorPDF.Estilo.NORMAL, DaldanorPDF.Alinhamento.CENTRO);
		pdf.geraTexto(new SimpleDateFormat("dd/MM/yyyy").format(vendaSATNFCe.getDataHoraEmissaoCFe()) + " - " 
				+ new SimpleDateFormat("HH:mm:ss").format(vendaSATNFCe.getDataHoraEmissaoCFe()), 
					DaldanorPDF.Fonte.FONTE2, DaldanorPDF.Estilo.NORMAL, DaldanorPDF.Alinhamento.CENTRO);
		
		String chave = vendaSATNFCe.getChaveCFe().replace("CFe", "").replace("NFe", "");
		chave = FormattersUtils.getChaveAcessoMask(chave);
		pdf.geraTexto(chave, DaldanorPDF.Fonte.FONTE2, DaldanorPDF.Estilo.NORMAL, DaldanorPDF.Alinhamento.CENTRO);
		pdf.geraCodigoBarras(chave.replace(" ", ""), DaldanorPDF.Alinhamento.CENTRO, DaldanorPDF.BarcodeImprimirTexto.SEMTEXTO);
		pdf.avancaLinha();
		
		// DecimalFormat follows the default locale, so 12.5 may format as "12,50"; the replace
		// turns that into "12.50". A null CPF/CNPJ is joined as the text "null".
		String qrcode = "";
		try {
			// QR content: key | yyyyMMddHHmmss | net value with dot decimal | CPF/CNPJ |
			// signature; any failure leaves it empty.
			qrcode = vendaSATNFCe.getChaveCFe() + "|"
					+ new SimpleDateFormat("yyyyMMdd").format(vendaSATNFCe.getDataHoraEmissaoCFe())
					+ new SimpleDateFormat("HHmmss").format(vendaSATNFCe.getDataHoraEmissaoCFe()) + "|"
					+ new DecimalFormat("0.00").format(venda.getValorLiquido()).replace(",", ".") + "|"
					+ vendaSATNFCe.getCpfCNPJEmitidoCFe() + "|" + new String(vendaSATNFCe.getAssinaturaQRCODECFe(), "UTF-8");
		} catch (Exception e) {
		}
		pdf.geraQrCode(qrcode, DaldanorPDF.Alinhamento.CENTRO, DaldanorPDF.TamanhoQRCode.TAMANHO2);
		// Closes the fiscal section with the dashed separator line.
		pdf.geraLinhaSeparadora(DaldanorPDF.Fonte.FONTE2, DaldanorPDF.Estilo.NORMAL);
		
	}

	
}
