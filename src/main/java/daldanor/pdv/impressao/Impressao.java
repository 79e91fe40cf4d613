package daldanor.pdv.impressao;

import daldanor.common.utils.StringUtil;
import daldanor.entidades.Loja;
import daldanor.entidades.PdvLocal;
import daldanor.entidades.Usuario;
import daldanor.entidades.Venda;
import daldanor.pdv.impressao.DaldanorImpressao.Alinhamento;
import daldanor.pdv.impressao.DaldanorImpressao.Estilo;
import daldanor.pdv.impressao.DaldanorImpressao.Fonte;
import daldanor.pdv.impressao.DaldanorImpressao.Tamanho;
import daldanor.pdv.impressao.dispositivo.DispositivoImpressao;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Base of the slips and coupons: the printer, the line widths, the common fonts, the store header
 * and the footer, and the text layout helpers.
 */
public abstract class Impressao {

	/**
	 * The widths count characters per line of each font and set where the formatting helpers place
	 * text.
	 */
	protected DispositivoImpressao dispositivoImpressao;
	protected DaldanorImpressao daldanorImpressao;
	protected int qtdeCaracterFonte1;
	protected int qtdeCaracterFonte2;

	protected final ConfigFonte fonte1NegCentro = new ConfigFonte(Fonte.FONTE1, Estilo.NEGRITO, Tamanho.NORMAL, Alinhamento.CENTRO);
	protected final ConfigFonte fonte1NegDireita = new ConfigFonte(Fonte.FONTE1, Estilo.NEGRITO, Tamanho.NORMAL, Alinhamento.DIREITA);
	protected final ConfigFonte fonte1NegEsquerda = new ConfigFonte(Fonte.FONTE1, Estilo.NEGRITO, Tamanho.NORMAL, Alinhamento.ESQUERDA);
	protected final ConfigFonte fonte2NegCentro = new ConfigFonte(Fonte.FONTE2, Estilo.NEGRITO, Tamanho.NORMAL, Alinhamento.CENTRO);
	protected final ConfigFonte fonte2NegDireita = new ConfigFonte(Fonte.FONTE2, Estilo.NEGRITO, Tamanho.NORMAL, Alinhamento.DIREITA);
	protected final ConfigFonte fonte2NegEsquerda = new ConfigFonte(Fonte.FONTE2, Estilo.NEGRITO, Tamanho.NORMAL, Alinhamento.ESQUERDA);
	protected final ConfigFonte fonte2NegDobraAlturaCentro = new ConfigFonte(Fonte.FONTE2, Estilo.NEGRITO, Tamanho.DOBRA_ALTURA, Alinhamento.CENTRO);
	protected final ConfigFonte fonte2NegDobraAlturaEsquerda = new ConfigFonte(Fonte.FONTE2, Estilo.NEGRITO, Tamanho.DOBRA_ALTURA, Alinhamento.ESQUERDA);
	protected final ConfigFonte fonte2NegDobraTamanhoCentro = new ConfigFonte(Fonte.FONTE2, Estilo.NEGRITO, Tamanho.DOBRA_TAMANHO, Alinhamento.CENTRO);
	protected final ConfigFonte fonte2DobraTamanhoEsquerda = new ConfigFonte(Fonte.FONTE2, Estilo.NORMAL, Tamanho.DOBRA_TAMANHO, Alinhamento.ESQUERDA);

	/** Title of the slip; the base has none, slips print their own. */
	protected void imprimeTitulo() {
	}

	/** Store name, company name, address and tax ids. */
	protected void imprimeCabecalho(Loja loja) {
		// With no store there is no header and no separator.
		if (loja == null) {
			return;
		}
		// The trade name is preferred, and the company name is used when the trade name is empty.
		String nome = StringUtil.nullOrEmpty(loja.getNomeFantasia()) ? loja.getRazaoSocial() : loja.getNomeFantasia();
		daldanorImpressao.imprimeTexto(nvl(nome), fonte1NegCentro);
		// The company name is printed again only when it differs from the name printed above.
		if (!StringUtil.nullOrEmpty(loja.getRazaoSocial()) && !loja.getRazaoSocial().equals(nome)) {
			daldanorImpressao.imprimeTexto(loja.getRazaoSocial(), ConfigFonte.fonte2NormalCentro());
		}
		// Number and district are appended only when present. With no street, the line can start
		// with the comma.
		String endereco = nvl(loja.getLogradouro());
		if (!StringUtil.nullOrEmpty(loja.getNumero())) {
			endereco += ", " + loja.getNumero();
		}
		if (!StringUtil.nullOrEmpty(loja.getBairro())) {
			endereco += " - " + loja.getBairro();
		}
		// An empty address skips the line.
		if (!endereco.isEmpty()) {
			daldanorImpressao.imprimeTexto(endereco, ConfigFonte.fonte2NormalCentro());
		}
		if (!StringUtil.nullOrEmpty(loja.getMunicipio())) {
			daldanorImpressao.imprimeTexto(loja.getMunicipio() + (loja.getUf() == null ? "" : " - " + loja.getUf().name()), ConfigFonte.fonte2NormalCentro());
		}
		// Always printed, with empty values where the ids are missing.
		daldanorImpressao.imprimeTexto("CNPJ: " + nvl(loja.getCnpj()) + "  IE: " + nvl(loja.getIe()), ConfigFonte.fonte2NormalCentro());
		daldanorImpressao.imprimeSeparadorFonte2();
	}

	/** Operator, till and the time of printing. */
	protected void imprimeRodaPe(PdvLocal pdvLocal) {
		daldanorImpressao.imprimeSeparadorFonte2();
		// pdvLocal must not be null. The date printed is the time of printing.
		imprimeOperador(pdvLocal.getOperadorAtivo());
		String pdv = pdvLocal.getPdv() == null ? "" : String.valueOf(pdvLocal.getPdv().getCodigo());
		daldanorImpressao.imprimeTexto(formataTextoImpressoFonte2("PDV: " + pdv, formataData(new Date())), ConfigFonte.fonte2NormalEsquerda());
	}

	/** Operator, till, COO and the time of the sale. */
	protected void imprimeRodaPe(Venda venda) {
		daldanorImpressao.imprimeSeparadorFonte2();
		imprimeOperador(venda.getOperador());
		String pdv = venda.getPdv() == null ? "" : String.valueOf(venda.getPdv().getCodigo());
		// Uses the time of the sale rather than the time of printing, so a later print still shows
		// when the sale happened.
		daldanorImpressao.imprimeTexto(formataTextoImpressoFonte2("PDV: " + pdv + "  COO: " + venda.getCoo(), formataData(venda.getDataHora())), ConfigFonte.fonte2NormalEsquerda());
	}

	private void imprimeOperador(Usuario operador) {
		if (operador != null) {
			daldanorImpressao.imprimeTexto("Operador: " + operador.getCodigo() + " - " + nvl(operador.getNome()), ConfigFonte.fonte2NormalEsquerda());
		}
	}

	private static String formataData(Date data) {
		// A new formatter on each call, because SimpleDateFormat is not thread-safe.
		return data == null ? "" : new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(data);
	}

	private static String nvl(String s) {
		return s == null ? "" : s;
	}

	/** esquerda and direita on one font 1 line, direita ending at the margin. */
	protected String formataTextoImpressoFonte1(String esquerda, String direita) {
		return formataTexto(esquerda, direita, qtdeCaracterFonte1);
	}

	/** esquerda and direita on one font 2 line, direita ending at the margin. */
	protected String formataTextoImpressoFonte2(String esquerda, String direita) {
		return formataTexto(esquerda, direita, qtdeCaracterFonte2);
	}

	private static String formataTexto(String esquerda, String direita, int largura) {
		esquerda = nvl(esquerda);
		direita = nvl(direita);
		// Columns left for the left text. A width of 48 with an 8-character direita leaves 40.
		int espaco = largura - direita.length();
		if (esquerda.length() >= espaco) {
			// The left text gives way, keeping one space before the value.
			esquerda = espaco > 1 ? esquerda.substring(0, espaco - 1) : "";
		}
		// Math.max avoids a negative pad length when direita is wider than the line.
		return StringUtil.rpad(esquerda, ' ', Math.max(espaco, 0)) + direita;
	}

	/** Three texts on one line: at the left, in the middle and at the right. */
	protected String criaTextoEspacado(String esquerda, String centro, String direita, int largura) {
		esquerda = nvl(esquerda);
		centro = nvl(centro);
		direita = nvl(direita);
		int livre = largura - esquerda.length() - centro.length() - direita.length();
		// With fewer than two free columns, single spaces are used instead, even if the line then
		// overflows.
		if (livre < 2) {
			return esquerda + " " + centro + " " + direita;
		}
		// An odd free space puts the extra column after the centre: 5 free gives 2 before and 3
		// after.
		int antes = livre / 2;
		return esquerda + StringUtil.rpad("", ' ', antes) + centro + StringUtil.rpad("", ' ', livre - antes) + direita;
	}

	/** ESC L: page mode, where the following output is laid out in the print area. */
	protected void defineModoPagina() {
		// Output after this is held in page mode until retornaModoImpressao sends FF.
		daldanorImpressao.setComandoExtra(new byte[] { 0x1B, 0x4C });
	}

	/** ESC W: print area of page mode, in dots. */
	protected void defineAreaImpressao(int x, int y, int largura, int altura) {
		// Each value is sent as two bytes, low then high. A width of 512 becomes 0x00 0x02, and
		// values above 65535 lose their high bits.
		daldanorImpressao.setComandoExtra(new byte[] { 0x1B, 0x57,
				(byte) (x & 0xFF), (byte) (x >> 8), (byte) (y & 0xFF), (byte) (y >> 8),
				(byte) (largura & 0xFF), (byte) (largura >> 8), (byte) (altura & 0xFF), (byte) (altura >> 8) });
	}

	/** FF: prints the page and goes back to standard mode. */
	protected void retornaModoImpressao() {
		daldanorImpressao.setComandoExtra(new byte[] { 0x0C });
	}
}
