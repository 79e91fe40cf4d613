/*
 * Prints the fiscal footer of a SAT coupon. For a cancelled sale it first prints a block for the
 * closed coupon being cancelled. After that, every sale gets a block for the SAT record that
 * matches the sale's current situation. Each block prints the consumer, the SAT serial number, the
 * emission date and time, the access key as text, one or two barcodes chosen by printer model, and
 * a pipe-separated QR code. The sale, the printer and the font settings all come from inherited
 * fields, and the output is written line by line in call order.
 */
package daldanor.pdv.impressao.venda;

import daldanor.common.log.DaldanorLogger;
import daldanor.common.utils.FormattersUtils;
import daldanor.common.utils.MathUtil;
import daldanor.entidades.VendaSATNFCe;
import daldanor.entidades.VendaSituacao;
import daldanor.pdv.impressao.DaldanorImpressao;
import daldanor.pdv.impressao.ConfigFonte;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;

public class ImpressaoCupomGenericaImp extends ImpressaoCupom
{
	@Override
	protected void imprimeQrCode()
	{

		// Starts as a fresh, unpopulated instance, so if no FECHADA record is found the cancelled
		// block below reads its values from this empty object.
		VendaSATNFCe vendaSATNFCe = new VendaSATNFCe();
		
		// Cancelada via SAT
		if(venda.getSituacao().equivalente(VendaSituacao.CANCELADA))
		{
			// The first FECHADA record is the coupon that the cancellation refers to, and the loop
			// stops at it.
			for (VendaSATNFCe sat : venda.getSatNFCe())
			{
				if(sat.getSituacao().equivalente(VendaSituacao.FECHADA))
				{
					vendaSATNFCe = sat;
					break;
				}
			}
							
			String cabecalho;
			
			// Narrower paper gets a shorter header. The same header is printed again at the end to
			// close the block.
			if(this.daldanorImpressao.isImpressao80mm())
				cabecalho = "DADOS DO CUPOM FISCAL ELETRÔNICO CANCELADO";
			else
				cabecalho = "DADOS DO CUPOM CANCELADO";
			
			
			this.daldanorImpressao.imprimeTexto(cabecalho, fonte2NegEsquerda);
			this.daldanorImpressao.imprimeTexto("TOTAL " + MathUtil.formataValorMonetario(vendaSATNFCe.getValorEmitidoCFe()), fonte2NegEsquerda);
	
			String vAux = "";
	
			vAux += (vendaSATNFCe.getCpfCNPJEmitidoCFe() != null && !vendaSATNFCe.getCpfCNPJEmitidoCFe().equals("")) ? vendaSATNFCe.getCpfCNPJEmitidoCFe() : "";
	
			if (!vAux.equals(""))
				vAux = FormattersUtils.getCpfCnpjfMask(vAux);
	
			// The name is appended straight after the masked document with no separator, so both
			// appear on one line.
			vAux += (venda.getNome() != null && !venda.getNome().equals("")) ? venda.getNome() : "";
	
			this.daldanorImpressao.imprimeTexto("Consumidor: " + vAux, ConfigFonte.fonte2NormalCentro());
			
			// The serial number is zero-padded to nine digits and printed in groups of three, e.g.
			// 12345 becomes "000012345" and prints as "000 012 345".
			vAux = String.format("%09d", vendaSATNFCe.getnSerieSat());
			this.daldanorImpressao.imprimeTexto("Nº Série SAT " + vAux.substring(0,3) + " " + vAux.substring(3,6) + " " + vAux.substring(6,9), ConfigFonte.fonte2NormalCentro());
			this.daldanorImpressao.imprimeTexto(new SimpleDateFormat("dd/MM/yyyy").format(vendaSATNFCe.getDataHoraEmissaoCFe())+ " - " +
			new SimpleDateFormat("HH:mm:ss").format(vendaSATNFCe.getDataHoraEmissaoCFe()), ConfigFonte.fonte2NormalCentro());
			
			String chave = this.replaceChaveCFe(vendaSATNFCe.getChaveCFe());
			String chaveFormatada = FormattersUtils.getChaveAcessoMask(chave);
			
			// The masked key is printed whole when it fits the font-2 line width. Otherwise it is
			// split into 20 and 24 digits, grouped by four. The split requires a key of at least
			// 44 characters, or substring throws.
			if(qtdeCaracterFonte2 >= chaveFormatada.length())
			{
				this.daldanorImpressao.imprimeTexto(chaveFormatada, ConfigFonte.fonte2NormalCentro());
			}
			else
			{
				String chaveParcial = chave.substring(0,4) + " " + chave.substring(4,8) + " " + chave.substring(8,12) + " " + chave.substring(12,16) + " " + chave.substring(16,20);
				this.daldanorImpressao.imprimeTexto(chaveParcial, ConfigFonte.fonte2NormalCentro());
				
				chaveParcial = chave.substring(20,24) + " " + chave.substring(24,28) + " " + chave.substring(28,32) + " " + chave.substring(32,36) + " " + chave.substring(36,40) + " " + chave.substring(40,44);
				this.daldanorImpressao.imprimeTexto(chaveParcial, ConfigFonte.fonte2NormalCentro());
			}
			
			// These three models print the whole 44-digit key as one TIPOC barcode. Any other
			// model prints two 22-digit TIPOA barcodes, each followed by a line feed.
			switch (this.dispositivoImpressao.getPdvDispositivoImpressao())
			{
				case GERTECGPOS720:
				case GERTECGS300:
				case GPRINTER:				
					this.daldanorImpressao.imprimeCodigoBarra(chave.replace(" ", ""), DaldanorImpressao.Alinhamento.CENTRO, DaldanorImpressao.BarcodeImprimirTexto.SEMTEXTO, DaldanorImpressao.BarcodeTipo.TIPOC);
					break;
				default:
					this.daldanorImpressao.imprimeCodigoBarra(chave.replaceAll(" ", "").substring(0,22), DaldanorImpressao.Alinhamento.CENTRO, DaldanorImpressao.BarcodeImprimirTexto.SEMTEXTO, DaldanorImpressao.BarcodeTipo.TIPOA);
					this.daldanorImpressao.avancaLinha();
					this.daldanorImpressao.imprimeCodigoBarra(chave.replaceAll(" ", "").substring(22,44), DaldanorImpressao.Alinhamento.CENTRO, DaldanorImpressao.BarcodeImprimirTexto.SEMTEXTO, DaldanorImpressao.BarcodeTipo.TIPOA);
					this.daldanorImpressao.avancaLinha();
					break;
			}
				

			// chave|data hora|valor|cpf/cnpj|assinatura
			String qrcode = "";
			try 
			{
				// Fields are joined as key|yyyyMMddHHmmss|value|cpf/cnpj|signature; the value is
				// forced to a dot separator, e.g. 12,50 becomes 12.50.
				qrcode = 
						vendaSATNFCe.getChaveCFe() + "|" +
						new SimpleDateFormat("yyyyMMdd").format(vendaSATNFCe.getDataHoraEmissaoCFe())+
						new SimpleDateFormat("HHmmss").format(vendaSATNFCe.getDataHoraEmissaoCFe())+"|" +
						new DecimalFormat("0.00").format(venda.getValorLiquido()).replace(",", ".") + "|" +
						vendaSATNFCe.getCpfCNPJEmitidoCFe() + "|" +
						new String(vendaSATNFCe.getAssinaturaQRCODECFe(),"UTF-8");
			} 
			catch (Exception e)
			{
				// If building the string fails, for example a null signature making new String
				// throw, qrcode stays empty and is still sent to the printer.
				DaldanorLogger.error("Erro na geração do QrCode", e);
			}

			// The value field in this QR code is the sale's net value, not the value stored on the
			// SAT record printed above.
			this.daldanorImpressao.imprimeQRCode(qrcode, DaldanorImpressao.Alinhamento.CENTRO, DaldanorImpressao.TamanhoQRCode.TAMANHO2);
			this.daldanorImpressao.imprimeSeparadorFonte2();
			
			this.daldanorImpressao.imprimeTexto(cabecalho, fonte2NegCentro);
		}
		
		// For a cancelled sale, this record is the one matching the CANCELADA situation, not the
		// closed coupon shown in the block above.
		String vAux = "";
			
		// Pega a venda SAT da situação atual da venda.
		vendaSATNFCe = venda.getVendaSATNFCe(venda.getSituacao());

		// The consumer is printed only for sales that are not cancelled. Here the document and the
		// name go on separate lines, unlike the cancelled block, where they share one line.
		if(!venda.getSituacao().equivalente(VendaSituacao.CANCELADA))
		{
			vAux += (vendaSATNFCe.getCpfCNPJEmitidoCFe() != null && !vendaSATNFCe.getCpfCNPJEmitidoCFe().equals("")) ? vendaSATNFCe.getCpfCNPJEmitidoCFe() : "";
	
			if (!vAux.equals(""))
				vAux = FormattersUtils.getCpfCnpjfMask(vAux);
			
			this.daldanorImpressao.imprimeTexto("Consumidor: " + vAux, ConfigFonte.fonte2NormalCentro());
			
			vAux = (venda.getNome() != null && !venda.getNome().equals("")) ? venda.getNome() : "";
			this.daldanorImpressao.imprimeTexto(vAux, ConfigFonte.fonte2NormalCentro());
		}
		
		// The serial number, date, key and barcodes below repeat the cancelled block's steps, but
		// they read from the record for the current situation.
		vAux = String.format("%09d", vendaSATNFCe.getnSerieSat());
		this.daldanorImpressao.imprimeTexto("Nº Série SAT " + vAux.substring(0,3) + " " + vAux.substring(3,6) + " " + vAux.substring(6,9), ConfigFonte.fonte2NormalCentro());
		
		this.daldanorImpressao.imprimeTexto(new SimpleDateFormat("dd/MM/yyyy").format(vendaSATNFCe.getDataHoraEmissaoCFe())+ " - " +
				new SimpleDateFormat("HH:mm:ss").format(vendaSATNFCe.getDataHoraEmissaoCFe()), ConfigFonte.fonte2NormalCentro());
		
		String chave = this.replaceChaveCFe(vendaSATNFCe.getChaveCFe());
		String chaveFormatada = FormattersUtils.getChaveAcessoMask(chave);
		if(qtdeCaracterFonte2 >= chaveFormatada.length())
		{
			this.daldanorImpressao.imprimeTexto(chaveFormatada, ConfigFonte.fonte2NormalCentro());
		}
		else
		{
			String chaveParcial = chave.substring(0,4) + " " + chave.substring(4,8) + " " + chave.substring(8,12) + " " + chave.substring(12,16) + " " + chave.substring(16,20);
			this.daldanorImpressao.imprimeTexto(chaveParcial, ConfigFonte.fonte2NormalCentro());
			
			chaveParcial = chave.substring(20,24) + " " + chave.substring(24,28) + " " + chave.substring(28,32) + " " + chave.substring(32,36) + " " + chave.substring(36,40) + " " + chave.substring(40,44);
			this.daldanorImpressao.imprimeTexto(chaveParcial, ConfigFonte.fonte2NormalCentro());
		}
			
		// For a single-space pattern, replaceAll here gives the same result as replace in the
		// cancelled block.
		switch (this.dispositivoImpressao.getPdvDispositivoImpressao())
		{
			case GERTECGPOS720:
			case GERTECGS300:
			case GPRINTER:				
				this.daldanorImpressao.imprimeCodigoBarra(chave.replaceAll(" ", ""), DaldanorImpressao.Alinhamento.CENTRO, DaldanorImpressao.BarcodeImprimirTexto.SEMTEXTO, DaldanorImpressao.BarcodeTipo.TIPOC);
				break;
			default:
				this.daldanorImpressao.imprimeCodigoBarra(chave.replaceAll(" ", "").substring(0,22), DaldanorImpressao.Alinhamento.CENTRO, DaldanorImpressao.BarcodeImprimirTexto.SEMTEXTO, DaldanorImpressao.BarcodeTipo.TIPOA);
				this.daldanorImpressao.avancaLinha();
				this.daldanorImpressao.imprimeCodigoBarra(chave.replaceAll(" ", "").substring(22,44), DaldanorImpressao.Alinhamento.CENTRO, DaldanorImpressao.BarcodeImprimirTexto.SEMTEXTO, DaldanorImpressao.BarcodeTipo.TIPOA);
				this.daldanorImpressao.avancaLinha();
				break;
		}
		

			// chave|data hora|valor|cpf/cnpj|assinatura
			String qrcode = "";
			// Same field layout and failure handling as the cancelled block, including the sale's
			// net value as the amount.
			try 
			{
				qrcode = 
						vendaSATNFCe.getChaveCFe() + "|" +
						new SimpleDateFormat("yyyyMMdd").format(vendaSATNFCe.getDataHoraEmissaoCFe())+
						new SimpleDateFormat("HHmmss").format(vendaSATNFCe.getDataHoraEmissaoCFe())+"|" +
						new DecimalFormat("0.00").format(venda.getValorLiquido()).replace(",", ".") + "|" +
						vendaSATNFCe.getCpfCNPJEmitidoCFe() + "|" +
						new String(vendaSATNFCe.getAssinaturaQRCODECFe(),"UTF-8");
			} 
			catch (Exception e)
			{
				DaldanorLogger.error("Erro na geração do QrCode", e);
			}

			// This block ends with a plain line feed, not a separator.
			this.daldanorImpressao.imprimeQRCode(qrcode, DaldanorImpressao.Alinhamento.CENTRO, DaldanorImpressao.TamanhoQRCode.TAMANHO2);
			this.daldanorImpressao.avancaLinha();
	}

}
