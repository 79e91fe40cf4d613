/*
 * Picks a receipt layout for a sale and returns the generated file. SAT sales, and sales without a
 * CFe key, use PdfCupomGenerico; the rest use PdfCupomNFCe.
 */
package daldanor.pdf;

import daldanor.common.exceptions.UserException;
import daldanor.common.utils.StringUtil;
import daldanor.entidades.Venda;
import daldanor.pdf.venda.PdfCupom;
import daldanor.pdf.venda.PdfCupomGenerico;
import daldanor.pdf.venda.PdfCupomNFCe;

import java.io.File;

public class PDF {
	
	private static PDF instance;
	
	private PdfCupom pdfCupom;
	
	public static PDF getInstance() {
		if (instance==null) {
			instance = new PDF();
		}
		return instance;
	}
	
	public File geraCupom(Venda venda) {
		// A null sale is rejected with a UserException before any layout is created.
		if (venda==null) throw new UserException("Não foi informado um cupom fiscal para o PDF.");
		if (venda.isSat() || StringUtil.nullOrEmpty(venda.getChaveCFe())) {
			pdfCupom = new PdfCupomGenerico();
		} else {
			pdfCupom = new PdfCupomNFCe();
		}
		pdfCupom.geraCupom(venda);
		return pdfCupom.getArquivoGerado();
	}
	
}
