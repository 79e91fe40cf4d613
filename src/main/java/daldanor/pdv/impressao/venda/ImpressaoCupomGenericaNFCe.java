/*
 * Prints the NFC-e footer. It starts with contingency and cancellation notices, the consult URL,
 * the access key and its barcodes. Next comes a QR code whose content is the stored signature
 * bytes decoded as UTF-8. Then it prints the consumer and the note number, and for active sales
 * the series, emission time and a via label or authorization protocol; cancelled sales get the
 * cancellation protocol. The two boolean fields persist across calls on the same instance, so the
 * print that follows a contingency print is marked as the establishment copy.
 */
package daldanor.pdv.impressao.venda;

import daldanor.common.log.DaldanorLogger;
import daldanor.common.utils.FormattersUtils;
import daldanor.common.utils.StringUtil;
import daldanor.entidades.VendaSATNFCe;
import daldanor.entidades.VendaSituacao;
import daldanor.pdv.impressao.DaldanorImpressao;
import daldanor.pdv.impressao.ConfigFonte;

import java.text.SimpleDateFormat;

import org.apache.commons.lang3.StringUtils;

public class ImpressaoCupomGenericaNFCe extends ImpressaoCupomNFCe
{
	/**
	 * Set on each call from whether the sale has an AGUARDANDO_ENVIO record.
	 */
	private boolean isContigencia;
	/**
	 * True only on the call right after one made in contingency. It alternates: false, then true
	 * on the second call, then false on the third.
	 */
	private boolean voltaContingencia;
	
	@Override
	protected void imprimeQrCode()
	{
		// voltaContingencia must be computed before isContigencia is refreshed, because it depends
		// on the previous call's value.
		String vAux = "";
		
		// Indica se a impressão anterior foi a primeira via em contingência
		this.voltaContingencia = this.isContigencia && !this.voltaContingencia;
		
		VendaSATNFCe vendaSATNFCeAguardEnvio = venda.getVendaSATNFCe(VendaSituacao.AGUARDANDO_ENVIO);
		
		if(vendaSATNFCeAguardEnvio != null)
		{
			this.isContigencia = true;
		}
		else
		{
			this.isContigencia = false;
		}
		
		this.daldanorImpressao.imprimeSeparadorFonte2();
		
		
		// The notice prints both for the contingency print itself and for the establishment copy
		// that follows it.
		if(isContigencia || this.voltaContingencia)
		{
			this.daldanorImpressao.imprimeTexto("EMITIDA EM CONTINGÊNCIA", fonte2NegCentro);
		}
		
		if (venda.getSituacao() == VendaSituacao.CANCELADA)
		{
			this.daldanorImpressao.imprimeTexto("NFC-e CANCELADA", fonte2NegCentro);
		}
		
		this.daldanorImpressao.imprimeTexto("Consulta pela Chave de Acesso em: ", fonte2NegCentro);
		
		// Everything below reads from the record matching the current situation. The URL line is
		// skipped when it is empty.
		VendaSATNFCe vendaSATNFCe = venda.getVendaSATNFCe(venda.getSituacao());
		
		if (!StringUtil.nullOrEmpty(vendaSATNFCe.getUrlChave()))
		{
			this.daldanorImpressao.imprimeTexto(vendaSATNFCe.getUrlChave(), ConfigFonte.fonte2NormalCentro());
		}

		String chave = this.replaceChaveCFe(vendaSATNFCe.getChaveCFe());
		String chaveFormatada = FormattersUtils.getChaveAcessoMask(chave);
		// Same split as the SAT coupon: the whole masked key when it fits, otherwise two lines of
		// 20 and 24 digits. The split requires at least 44 characters.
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

		// The same three models get one TIPOC barcode; any other model gets two 22-digit TIPOA
		// barcodes, each followed by a line feed.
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
		
		String qrcode = "";
		
		try
		{
			// No fields are assembled here. On a decoding failure or null bytes, an empty QR code
			// is still printed.
			qrcode =  new String(vendaSATNFCe.getAssinaturaQRCODECFe(),"UTF-8");
		}
		catch (Exception e)
		{
			DaldanorLogger.error("Erro na geração do QRCode", e);
		}
		
		this.daldanorImpressao.imprimeQRCode(qrcode, DaldanorImpressao.Alinhamento.CENTRO, DaldanorImpressao.TamanhoQRCode.TAMANHO5);
		this.daldanorImpressao.avancaLinha();
		
		// The document comes from the sale itself, not the record. When it is null or empty, "NÃO
		// IDENTIFICADO" is printed instead.
		vAux = (venda.getCpfCnpj() != null && !venda.getCpfCnpj().equals("")) ? venda.getCpfCnpj() : "";
	
		if (!StringUtil.nullOrEmpty(vAux))
		{
			vAux = FormattersUtils.getCpfCnpjfMask(vAux);
		}
		else
		{
			vAux = "NÃO IDENTIFICADO";
		}
		
		this.daldanorImpressao.imprimeTexto("Consumidor:", ConfigFonte.fonte2NormalCentro());
		this.daldanorImpressao.imprimeTexto(vAux, ConfigFonte.fonte2NormalCentro());
		
		vAux = (venda.getNome() != null && !venda.getNome().equals("")) ? venda.getNome() : "";
		this.daldanorImpressao.imprimeTexto(vAux, ConfigFonte.fonte2NormalCentro());		
		
		
		// Left-padded with zeros to nine digits, e.g. 123 becomes "000000123". Longer values are
		// not truncated.
		this.daldanorImpressao.imprimeTexto("NFC-e Nº: " + StringUtils.leftPad(venda.getnNF()+"", 9, "0"), ConfigFonte.fonte2NormalCentro());
		
		if (!venda.getSituacao().equivalente(VendaSituacao.CANCELADA))
		{
			// The series is the PDV code padded to three digits, e.g. 7 becomes "007".
			this.daldanorImpressao.imprimeTexto("Série: " + StringUtils.leftPad(venda.getPdv().getCodigo()+"", 3, "0"), ConfigFonte.fonte2NormalCentro());
			
			vAux = new SimpleDateFormat("dd/MM/yyyy").format(venda.getDataHora());

			vAux += " " + new SimpleDateFormat("HH:mm:ss").format(venda.getDataHora());
			this.daldanorImpressao.imprimeTexto("Emissão: " + vAux, ConfigFonte.fonte2NormalCentro());
	
			
			if(isContigencia || this.voltaContingencia)
			{
				// The first contingency print is labelled as the consumer copy and the following
				// one as the establishment copy.
				this.daldanorImpressao.imprimeTexto(!this.voltaContingencia ? "Via Consumidor" : "Via Estabeleciomento", ConfigFonte.fonte2NormalCentro());
			}
			else
			{			
				// On narrower paper, the label and the protocol are printed on separate lines.
				if (!this.daldanorImpressao.isImpressao80mm())
				{
					this.daldanorImpressao.imprimeTexto("Protocolo de autorização:", ConfigFonte.fonte2NormalCentro());
					this.daldanorImpressao.imprimeTexto(vendaSATNFCe.getProtocoloRetornoSefaz(), ConfigFonte.fonte2NormalCentro());
				}
				else
				{
					this.daldanorImpressao.imprimeTexto("Protocolo de autorização: " + vendaSATNFCe.getProtocoloRetornoSefaz(), ConfigFonte.fonte2NormalCentro());
				}
			}

			// An extra line feed is added when there is no name, on top of the empty name line
			// already printed.
			if (venda.getNome() == null || (venda.getNome() != null && venda.getNome().equals("")))
				this.daldanorImpressao.avancaLinha();
			
		}
		else
		{
			// Cancelled sales skip the series, the emission time and the via label, and print only
			// the protocol from the CANCELADA record.
			if (!this.daldanorImpressao.isImpressao80mm())
			{
				this.daldanorImpressao.imprimeTexto("Protocolo de cancelamento:", ConfigFonte.fonte2NormalCentro());
				this.daldanorImpressao.imprimeTexto(vendaSATNFCe.getProtocoloRetornoSefaz(), ConfigFonte.fonte2NormalCentro());
			}
			else
			{
				this.daldanorImpressao.imprimeTexto("Protocolo de cancelamento: " + vendaSATNFCe.getProtocoloRetornoSefaz(), ConfigFonte.fonte2NormalCentro());
			}
		}
	}
	
}
