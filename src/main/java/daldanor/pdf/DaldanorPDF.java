/*
 * Builds a narrow, receipt-style PDF with iText through one shared instance. setDirLogs must run
 * first to set the output directory. iniciaDocumento then opens a new document and writer on a
 * file in that directory, and each later call appends text, separators, QR codes or barcodes in
 * the order the calls are made. fechaDocumento closes the document. The document, writer and file
 * live in instance fields, and each iniciaDocumento replaces them. I/O and iText errors are
 * printed and swallowed rather than thrown, so callers always get a return.
 */
package daldanor.pdf;

import daldanor.common.utils.StringUtil;

import com.itextpdf.text.Chunk;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.FontFactory;
import com.itextpdf.text.Image;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.Barcode128;
import com.itextpdf.text.pdf.BarcodeQRCode;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfWriter;
import com.itextpdf.text.pdf.draw.VerticalPositionMark;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class DaldanorPDF {
	/**
	 * Page width in points, about 2.5 inches; iniciaDocumento fixes the height at 500.
	 */
	private static final int LARGURA_PAPER = 180;
	
	/**
	 * Shared by every document; iniciaDocumento dereferences it, so setDirLogs must be called
	 * first or a NullPointerException follows.
	 */
	private static File dirLog;
	private static DaldanorPDF instance;
	private Document document;
	private File arquivoGerado;
	private PdfWriter pdfWriter;

	/**
	 * Creates the instance on the first call and hands back that same object afterwards.
	 */
	public static DaldanorPDF getInstance() {
		if (instance==null) {
			instance = new DaldanorPDF();
		}
		return instance;
	}
	
	public enum Fonte {
		FONTE1, FONTE2
	}

	public enum Tamanho {
		NORMAL, DOBRA_TAMANHO
	}

	public enum Estilo {
		NORMAL, NEGRITO
	}

	public enum Alinhamento {
		ESQUERDA, DIREITA, CENTRO
	}

	public enum BarcodeImprimirTexto {
		SEMTEXTO, EMCIMA, EMAIXO, EMCIMA_E_EMBAIXO	
	}
	
	/**
	 * Each value is a percentage for Image.scalePercent in geraQrCode; for example, TAMANHO2 draws
	 * the QR image at 80%.
	 */
	public enum TamanhoQRCode {	
		TAMANHO1(60),
		TAMANHO2(80),
		TAMANHO3(100),
		TAMANHO4(120),
		TAMANHO5(140);
	
		private int tamanho;
	
		TamanhoQRCode(int tamanho) {
			this.tamanho = tamanho;
		}
	
		public int getTamanho() {
			return tamanho;
		}
	}

	/**
	 * Creates any missing parent directories too; the result of mkdirs is not checked.
	 */
	public static void setDirLogs(String dirLogs) {
		dirLog = new File(dirLogs);
		if (!dirLog.exists()) {
			dirLog.mkdirs();
		}
	}

	/**
	 * The path is the directory plus "/" plus nameFile plus ".pdf", so "cupom1" becomes cupom1.pdf
	 * there. A 180x500 page with 15-point margins leaves 150 points for text. The document must be
	 * opened before anything is added.
	 */
	public void iniciaDocumento(String nameFile) {
		document = new Document();
		File file = new File(dirLog.getAbsolutePath() + "/" + nameFile + ".pdf");
		try {
			file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			pdfWriter = PdfWriter.getInstance(document, new FileOutputStream(file));
			Rectangle one = new Rectangle(LARGURA_PAPER, 500);
			document.setPageSize(one);
			document.setMargins(15, 15, 15, 15);
			document.open();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Set even when writer setup failed, so the returned file may be empty.
		arquivoGerado = file;
	}
	
	public void geraTexto(String texto, Fonte fonte, Estilo estilo) {
		geraTexto(texto, fonte, estilo, null, null);
	}

	public void geraTexto(String texto, Fonte fonte, Estilo estilo, Alinhamento alinhamento) {
		geraTexto(texto, fonte, estilo, alinhamento, null);
	}

	public void geraTexto(String texto, Fonte fonte, Estilo estilo, Tamanho tamanho) {
		geraTexto(texto, fonte, estilo, null, tamanho);
	}

	/**
	 * A null or ESQUERDA alignment keeps the paragraph's default left alignment, and a null size
	 * gives normal size.
	 */
	public void geraTexto(String texto, Fonte fonte, Estilo estilo, Alinhamento alinhamento, Tamanho tamanho) {
		Chunk chunkAddress = geraChunk(texto, fonte, estilo, tamanho);
		Paragraph paragraph = geraParagrafo();
		paragraph.add(chunkAddress);
		if(alinhamento == Alinhamento.DIREITA) {
			paragraph.setAlignment(Element.ALIGN_RIGHT);
		} else if (alinhamento == Alinhamento.CENTRO) {
			paragraph.setAlignment(Element.ALIGN_CENTER);
		}
		try {
			document.add(paragraph);
		} catch (DocumentException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A leading of half the font size packs lines tightly, giving the dense look of a printed
	 * receipt.
	 */
	private Paragraph geraParagrafo() {	
		Paragraph paragraph = new Paragraph();
		paragraph.setExtraParagraphSpace(0);
		paragraph.setMultipliedLeading(.5F);
		paragraph.setFirstLineIndent(0);
		return paragraph;
	}

	/**
	 * The font is Helvetica at 5 points for FONTE1 or 4 for FONTE2, doubled by DOBRA_TAMANHO; for
	 * example, FONTE1 with DOBRA_TAMANHO gives 10 points. A null style is plain.
	 */
	private Chunk geraChunk(String texto, Fonte fonte, Estilo estilo, Tamanho tamanho) {
		int tamanhoCalc = tamanho == Tamanho.DOBRA_TAMANHO ? 2 : 1;
		int size = fonte == Fonte.FONTE1 ? 5 : 4;
		int estiloName = estilo == Estilo.NEGRITO ? Font.BOLD : Font.NORMAL;

		Font font = FontFactory.getFont(FontFactory.HELVETICA,
				size * tamanhoCalc,
				estiloName);

		return new Chunk(texto, font);
	}
	
	public void geraTextoTab(String textoEsquerda, String textoDireita, Fonte fonte, Estilo estilo) {
		geraTextoTab(textoEsquerda, textoDireita, fonte, estilo, null, null);	
	}
	
	public void geraTextoTab(String textoEsquerda, String textoDireita, Fonte fonte, Estilo estilo, Alinhamento alinhamento, Tamanho tamanho) {
	
		Paragraph p = geraParagrafo();
		p.add(geraChunk(textoEsquerda, fonte, estilo, tamanho));
		// The VerticalPositionMark chunk works as a tab, pushing the right-hand text to the right
		// margin on the same line.
		p.add(new Chunk(new VerticalPositionMark()));
		p.add(geraChunk(textoDireita, fonte, estilo, tamanho));
		try {
			document.add(p);
		} catch (DocumentException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Separators go through geraTexto with the default left alignment; this one uses '=' and
	 * geraLinhaSeparadora uses '-' with a longer count.
	 */
	public void geraLinhaSeparadoraSecao(Fonte tamanho, Estilo estilo) {
		geraTexto(StringUtil.lpad("=", '=', 64), tamanho, estilo);
	}

	public void geraLinhaSeparadora(Fonte tamanho, Estilo estilo) {
		geraTexto(StringUtil.lpad("-", '-', 112), tamanho, estilo);
	}
	
	public void avancaLinha() {
		try {
			document.add(Chunk.NEWLINE);	
		} catch (DocumentException e) {
			e.printStackTrace();
		}		
	}
	
	public void geraQrCode(String texto, Alinhamento alinhamento, TamanhoQRCode tamanhoQRCode) {
		
		// The input is trimmed, and the 100x100 size is only a hint; the final size comes from
		// scalePercent below.
		BarcodeQRCode qrcode = new BarcodeQRCode(texto.trim(), 100, 100, null);
		
		try {
			Image qrcodeImage = qrcode.getImage();
			if(alinhamento == Alinhamento.DIREITA) {
				qrcodeImage.setAlignment(Element.ALIGN_RIGHT);
			} else if (alinhamento == Alinhamento.CENTRO) {
				qrcodeImage.setAlignment(Element.ALIGN_CENTER);
			}
			qrcodeImage.scalePercent(tamanhoQRCode.getTamanho());
			document.add(qrcodeImage);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	public void geraCodigoBarras(String texto, Alinhamento alinhamento) {
		geraCodigoBarras(texto, alinhamento, null);
	}
	
	public void geraCodigoBarras(String texto, Alinhamento alinhamento, BarcodeImprimirTexto posicaoTexto) {
		// The direct content comes from the writer, so iniciaDocumento must have run before this.
		PdfContentByte cb = pdfWriter.getDirectContent();
		Barcode128 c = new Barcode128();
		c.setCodeType(Barcode128.CODE128);
		// Spaces are removed before encoding as Code 128. Only SEMTEXTO clears the readable text;
		// any other value, including null, keeps Barcode128's default caption.
		c.setCode(texto.replace(" ", ""));
		c.setBarHeight(22);
		
		if(posicaoTexto == BarcodeImprimirTexto.SEMTEXTO) {
			c.setAltText("");
		}
		
		Image codeEANImage = c.createImageWithBarcode(cb, null, null);
		// Halves the generated image so it fits within the 150-point text width.
		codeEANImage.scalePercent(50);
		
		try {
			
			if(alinhamento == Alinhamento.DIREITA) {
				codeEANImage.setAlignment(Element.ALIGN_RIGHT);
			} else if (alinhamento == Alinhamento.CENTRO) {
				codeEANImage.setAlignment(Element.ALIGN_CENTER);
			}
			
			document.add(codeEANImage);
		} catch (DocumentException e) {
			e.printStackTrace();
		}
		
		
		
	}

	public void ativaCorte() {
		avancaLinha();
		// A blank line, then a centred dashed "corte aqui" cut mark in the smaller font.
		geraTexto(" " + StringUtil.lpad("", '-', 24) + " corte aqui " + StringUtil.lpad("", '-', 24) + " ", Fonte.FONTE2, Estilo.NORMAL, Alinhamento.CENTRO);
	}

	public void fechaDocumento() {
		// Closing writes out the PDF; read the file from getArquivoGerado only after this call.
		document.close();
	}

	public File getArquivoGerado() {
		return arquivoGerado;
	}

}
