/*
 * Prints the extract of an electronic fiscal coupon for one sale, plus the extra receipts that go
 * with it, into the shared PDF document. geraCupom stores the sale and three config flags in
 * fields, opens the document under the sale's access key, then writes in order: header, body
 * (items, totals, payments, change, delivery fee), the subclass QR code, the tax summary, the
 * consultation hint and the additional information, and finally cuts and closes. The body step
 * sets flags and the change payment in fields, and later steps read them, so the order of these
 * calls must be kept. The additional-information step can append, each after a paper cut, TEF
 * vouchers, a linked listing of discounted or cancelled items, purchase proofs per payment and two
 * change-voucher copies.
 */
package daldanor.pdf.venda;

import static daldanor.common.utils.StringUtil.lpad;
import static daldanor.common.utils.StringUtil.nullOrEmpty;
import static daldanor.common.utils.StringUtil.rpad;

import daldanor.common.persistance.Dao;
import daldanor.common.utils.DateUtils;
import daldanor.common.utils.FormattersUtils;
import daldanor.common.utils.MathUtil;
import daldanor.common.utils.StringUtil;
import daldanor.common.utils.Utl;
import daldanor.controller.BaseIO;
import daldanor.daos.ClienteDao;
import daldanor.daos.FinalizadoraDocDao;
import daldanor.entidades.Cliente;
import daldanor.entidades.Configs;
import daldanor.entidades.FinalizadoraComprovante;
import daldanor.entidades.FinalizadoraDoc;
import daldanor.entidades.FinalizadoraValor;
import daldanor.entidades.FinalizadoraValorDoc;
import daldanor.entidades.Loja;
import daldanor.entidades.Mercadoria;
import daldanor.entidades.Pdv;
import daldanor.entidades.PdvLocal;
import daldanor.entidades.TipoCompVendaItem;
import daldanor.entidades.Usuario;
import daldanor.entidades.Venda;
import daldanor.entidades.VendaItem;
import daldanor.entidades.VendaPedido;
import daldanor.entidades.VendaSATNFCe;
import daldanor.entidades.VendaSituacao;
import daldanor.entidades.servicos.TipoServico;
import daldanor.pdf.DaldanorPDF;
import daldanor.pdf.DaldanorPDF.Alinhamento;
import daldanor.pdf.DaldanorPDF.Estilo;
import daldanor.pdf.DaldanorPDF.Fonte;
import daldanor.pdv.PdvDaldanor;
import daldanor.service.ConfigService;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Base layout for the SAT fiscal coupon extract, written to the shared DaldanorPDF instance.
 * Subclasses supply the QR code through geraQrCode and may override the body and totals steps. The
 * instance keeps per-sale state in fields, so one instance must not build two coupons at the same
 * time.
 */
public abstract class PdfCupom {

	protected static int QUANTIDADE_PREENCHIMENTO_TITULO_TOTALIZACAO = 24;
	protected static int QUANTIDADE_PREENCHIMENTO_INFORMACAO_TOTALIZACAO = 35;
	/**
	 * Width of the label-and-value lines in the purchase proof and change voucher. The label gets
	 * 48 minus label length minus value length spaces, so the value ends in column 48.
	 */
	protected static int QUANTIDADE_CHAR_DESCRICAO_EMPRESA = 48;

	/**
	 * Set from the sale situation at the start of each geraCupom. It shortens the body and
	 * suppresses the tax block.
	 */
	protected boolean vendaCancelada;
	/**
	 * When true, geraItens prints no item lines or column header, only the totals.
	 */
	protected boolean impressaoReduzida;
	/**
	 * Reset at each geraCupom and set while the body is written. Together with existeItemCancelada
	 * it decides whether the linked listing of discounts and cancellations is appended.
	 */
	protected boolean existeItemDesconto;
	protected boolean existeItemCancelada;
	/**
	 * Read only by the TEF block. When true, only the customer copy of each TEF voucher is
	 * printed, otherwise every copy in getViasTef.
	 */
	protected boolean imprimeApenasViaCliente;
	protected boolean imprimeTribItens;
	protected Venda venda;
	protected DaldanorPDF pdf;

	/**
	 * Set to 124 in each geraCupom. It is the line width used to pad the tax line, wrap order
	 * numbers, cut msgPadrao lines and size the listing columns (124 - 9 = 115 for text, 9 for the
	 * value).
	 */
	private int maxCaracter;
	/**
	 * The last non-cancelled payment with a negative net value, found after the totals are
	 * printed. geraFinalizadoras nets it into the matching payment, and geraContraVale prints a
	 * voucher for it.
	 */
	private FinalizadoraValor finalizadoraTroco;
	private Loja loja;
	private Pdv pdv;
	/**
	 * Keyed by user id, so a seller on several items is listed once. Recreated in each geraCupom.
	 */
	private Map<Integer, Usuario> vendedores;
	private String msgProgramaFidelidade;
	/**
	 * Order numbers already printed, so repeated orders of the sale appear once on the order line.
	 */
	private Set<Long> pedidos;
	private String msgPrecoEspecial;
	private String msgPadrao;

	/**
	 * Entry point: resets every per-sale field before writing, so a reused instance carries no
	 * flags or change payment from the previous sale. The steps below run in the order the coupon
	 * is read, and each writes straight into the shared document.
	 */
	public void geraCupom(Venda venda) {
		this.venda = venda;
		this.vendaCancelada = venda.getSituacao().equivalente(VendaSituacao.CANCELADA);
		this.impressaoReduzida = ConfigService.getInstance().asBoolean(Configs.GER_UTILIZA_IMP_REDUZIDA_CUPOM);
		this.imprimeApenasViaCliente = ConfigService.getInstance().asBoolean(Configs.GER_APENAS_VIA_CLIENTE);
		this.imprimeTribItens = ConfigService.getInstance().asBoolean(Configs.GER_IMPRESSAO_TRIB_ITENS);

		maxCaracter = 124;
		existeItemDesconto = false;
		existeItemCancelada = false;
		finalizadoraTroco = null;
		vendedores = new HashMap<>();
		msgProgramaFidelidade = "";
		pedidos = new HashSet<>();

		// The PDF object is a shared instance. Each coupon starts a new document on it, keyed by
		// the coupon access key.
		pdf = DaldanorPDF.getInstance();
		pdf.iniciaDocumento(venda.getChaveCFe());

		geraCabecalho();
		geraCorpo();

		// Subclass hook, called after the body and before the tax block, so the QR code sits
		// between them on the paper.
		geraQrCode();
		geraTributos();

		// The consultation hint is printed only for sales that are not cancelled. SAT sales get a
		// fixed text, and the others print the URL of the sale's SAT/NFC-e record for its current
		// situation.
		if (!venda.getSituacao().equals(VendaSituacao.CANCELADA)) {
			if (venda.isSat()) {
				pdf.geraTexto("Consulte o QR Code pelo Aplicativo 'De olho na nota',disponível na AppleStore(Apple) e Play Store(Android)",
					Fonte.FONTE2, Estilo.NORMAL, Alinhamento.CENTRO);
			}
			else {
				final VendaSATNFCe vendaSATNFCeAguardEnvio = venda.getVendaSATNFCe(venda.getSituacao());
				pdf.geraTexto("Consulte o QR Code pelo link:", Fonte.FONTE2, Estilo.NORMAL);
				pdf.geraTexto(vendaSATNFCeAguardEnvio.getUrlChave(), Fonte.FONTE2, Estilo.NORMAL);
			}
		}

		geraLinhaSeparadora();
		pdf.geraTexto("Desenvolvido por Daldanor Sistemas®", Fonte.FONTE2, Estilo.NORMAL, Alinhamento.DIREITA);
		// May append further receipts, each after its own cut, so the final cut and close must
		// stay after it.
		geraInformacoesAdicionais();
		pdf.ativaCorte();
		pdf.fechaDocumento();
	}

	/**
	 * Also stores loja and pdv in fields that geraInformacoesAdicionais reads, so it must run
	 * before that step. The extra receipts call it again to repeat the store header.
	 */
	private void geraCabecalho() {
		loja = venda.getPdv().getLoja();
		pdv = venda.getPdv();

		// Gera nome fantasia
		String vAux = loja.getNomeFantasia();
		pdf.geraTexto(vAux, Fonte.FONTE1, Estilo.NEGRITO);

		// Gera Razao Social
		vAux = loja.getRazaoSocial() != null ? loja.getRazaoSocial() : loja.getNomeFantasia();
		pdf.geraTexto(vAux, Fonte.FONTE1, Estilo.NEGRITO);

		// Gera endereco
		vAux = loja.getLogradouro() == null ? "" : loja.getLogradouro();
		vAux += loja.getNumero() == null ? "" : ", " + loja.getNumero();
		pdf.geraTexto(vAux, Fonte.FONTE1, Estilo.NEGRITO);

		// Gera bairro cidade e uf
		vAux = loja.getBairro() == null ? "" : loja.getBairro();
		vAux += loja.getMunicipio() == null ? "" : ", " + loja.getMunicipio();
		vAux += loja.getUf() == null ? "" : " - " + loja.getUf();
		pdf.geraTexto(vAux, Fonte.FONTE1, Estilo.NEGRITO);

		pdf.avancaLinha();

		// Gera Cnpj Ie e Im
		vAux = "CNPJ:" + FormattersUtils.CNPJ.format(loja.getCnpj()) + "    IE " + loja.getIe() + "   ";
		// A null municipal registration prints a fixed placeholder instead of "null".
		vAux += "IM " + (loja.getIm() == null ? "0000.000.000.000" : loja.getIm());
		pdf.geraTexto(vAux, Fonte.FONTE2, Estilo.NORMAL);
		pdf.geraLinhaSeparadoraSecao(Fonte.FONTE2, Estilo.NEGRITO);
	}

	protected void geraCorpo() {
		// The number is zero-padded to nine digits and split into groups of three. nNF 1234
		// becomes "000001234" and then "000 001 234".
		String vAux = String.format("%09d", venda.getnNF());
		vAux = vAux.substring(0, 3) + " " + vAux.substring(3, 6) + " " + vAux.substring(6, 9);
		pdf.geraTexto("Extrato Nº " + vAux + " do CUPOM FISCAL ELETRONICO - SAT", Fonte.FONTE1, Estilo.NEGRITO,
			Alinhamento.CENTRO);

		// A cancelled sale prints "CANCELAMENTO". Unless the cancellation was of an open sale, it
		// returns here, leaving out items, totals and payments.
		if (vendaCancelada) {
			pdf.avancaLinha();
			pdf.geraTexto("CANCELAMENTO", Fonte.FONTE2, Estilo.NEGRITO);

			// Venda cancelada que não está aberta não gera mais informações
			if (!venda.isCanceladoAberto()) {
				geraLinhaSeparadora();
				return;
			}
		}

		geraLinhaSeparadora();
		// The column header is printed only for full, non-cancelled prints. A cancelled-open sale
		// reaches geraItens without a header.
		if (!vendaCancelada && !impressaoReduzida) {
			String colunaVlTr = (imprimeTribItens ? "| (VL TR R$) " : "");
			pdf.geraTexto("# | COD |   DESC   | QTD | UN | VL UN R$ " + colunaVlTr + "| VL ITEM R$", Fonte.FONTE2,
				Estilo.NORMAL, Alinhamento.CENTRO);
			geraLinhaSeparadora();
		}
		geraItens();
	}

	/**
	 * Walks the items once. Non-cancelled items add to the totals and, in full mode, print a line
	 * plus their adjustments. Cancelled items only set existeItemCancelada. numItem advances only
	 * for printed items, so cancelled items take no number here, unlike in the linked listing,
	 * which counts every item.
	 */
	private void geraItens() {
		int numItem = 1;
		double valorTotalItens = 0;
		double vrTotalDescItens = 0;
		double vrTotalAcresItens = 0;

		for (VendaItem item : venda.getItens()) {
			if (!item.isCancelado()) {
				valorTotalItens += item.getValorTotal();
				vrTotalDescItens += item.getTotalDescontos();
				vrTotalAcresItens += item.getAcrescimo();
				if (!impressaoReduzida) {

					Mercadoria mercadoria = item.getMercadoria();

					// Sequência do item
					String seq = String.format("%03d", numItem).trim();

					// Descrição da mercadoria
					String descMercadoria = "";
					if (mercadoria != null && mercadoria.getDescricaoReduzida() != null) {
						descMercadoria = mercadoria.getDescricaoReduzida().trim();
					}
					else {
						descMercadoria = "Mercadoria excluída";
					}

					// Código / Código Integração
					String codigoFormatadoMerc = "";
					String codIntegracao = "";

					// The internal code needs the merchandise, so a deleted merchandise falls back
					// to the informed code, as the description above falls back to a text.
					if (mercadoria != null && ConfigService.getInstance().asBoolean(Configs.GER_IMP_CODIGO_INTERNO_CUPOM)) {
						codIntegracao = mercadoria.getCodigoIntegracao().trim();
					}
					else {
						codIntegracao = item.getCodigoInformado().trim();
					}
					// Left-pads the code with zeros to 13 characters: "789" gives 16 characters,
					// and substring(3) leaves "0000000000789". A code longer than 13 keeps its
					// last 13 characters.
					codigoFormatadoMerc = ("0000000000000" + codIntegracao).substring(codIntegracao.length()).trim();

					// Quantidade Item
					String qtde = "";
					// Fractional goods print the raw double (1.5 gives "1.5"). The others are cast
					// to int, which truncates (2.0 gives "2"). An item whose merchandise is gone
					// counts as non-fractional.
					if (item.getMercadoria() != null && item.getMercadoria().isFracionada()) {
						qtde = String.valueOf(item.getQtde());
					}
					else {
						qtde = String.valueOf((int) item.getQtde());
					}

					// Valor unitário
					String vlrUnitario = Utl.formataMoeda(item.getValorUnitarioDisplay());

					// Grandeza da mercadoria
					String siglaUn = mercadoria != null ? mercadoria.getUnidadeMedida().getSiglaFiscal() : "UN";

					// Valor Total do Item
					String vlrTotal = "";
					// The approximate tax column is the sum of the four item tax amounts, shown in
					// parentheses only when positive. Otherwise the total is preceded by a single
					// space.
					if (imprimeTribItens) {
						double valorTrib = item.getVrTribAproxNacionalFederal()
								+ item.getVrTribAproxImportadosFederal() + item.getVrTribAproxEstadual()
								+ item.getVrTribAproxMunicipal();
						if (valorTrib > 0) {
							vlrTotal = "(" + Utl.formataMoeda(valorTrib) + ")";
						}
					}
					vlrTotal = vlrTotal + " " + Utl.formataMoeda(item.getValorTotal());

					// Gera o texto na tela com as informações do item
					pdf.geraTextoTab(seq + " " + codigoFormatadoMerc + " " + descMercadoria,
						qtde + " " + siglaUn + " " + vlrUnitario + " " + vlrTotal, Fonte.FONTE2, Estilo.NORMAL);

					// Gera os dados adicionais do item
					// Lista os descontos e acréscimos do item e sobre o subtotal
					geraDadosAdicionaisItem(item);
					numItem++;
				}
				else {
					// In reduced mode no item lines are printed, but discounted items still set
					// the flag, so the linked listing can still be triggered.
					if (item.getTotalDescontos() > 0) {
						existeItemDesconto = true;
					}
				}
			}
			else {
				existeItemCancelada = true;
			}
		}

		if (!impressaoReduzida) {
			pdf.avancaLinha();
		}

		// The totals block is printed in both full and reduced mode.
		pdf.geraTextoTab("Total bruto de Itens", Utl.formataMoeda(valorTotalItens), Fonte.FONTE2, Estilo.NORMAL);

		if (vrTotalDescItens > 0 || vrTotalAcresItens > 0) {
			// One line carries the sum of item discounts and item increases. Discounts of 2.00 and
			// increases of 1.00 print "+/- " followed by 3.00.
			pdf.geraTextoTab("Total de desconto/acréscimo sobre o item",
				"+/- " + Utl.formataMoeda(vrTotalDescItens + vrTotalAcresItens), Fonte.FONTE2, Estilo.NORMAL);
		}

		if (venda.getDesconto() > 0) {
			pdf.geraTextoTab("Desconto sobre subtotal", "- " + Utl.formataMoeda(venda.getDesconto()), Fonte.FONTE2,
				Estilo.NORMAL);
		}

		if (venda.getAcrescimo() > 0) {
			pdf.geraTextoTab("Acréscimo sobre subtotal", "+ " + Utl.formataMoeda(venda.getAcrescimo()),
				Fonte.FONTE2, Estilo.NORMAL);
		}

		pdf.geraTextoTab("TOTAL R$", Utl.formataMoeda(venda.getValorLiquido()), Fonte.FONTE1, Estilo.NEGRITO);

		// Salva finalizadora Troco
		for (FinalizadoraValor itemTroco : venda.getFinalizadoras()) {
			if (!itemTroco.isCancelado() && itemTroco.getValorLiquido() < 0) {
				finalizadoraTroco = itemTroco;
			}
		}

		// Payments, change and delivery fee are printed in this order, all before the closing
		// separator of the body.
		geraFinalizadoras();
		geraTroco();
		geraTaxaEntrega();
		geraLinhaSeparadora();
	}

	protected void geraTaxaEntrega() {
		// The sale component of delivery-fee type. Nothing is printed unless it is positive.
		final double taxaEntrega = venda.getTipoCompVendaItem(TipoCompVendaItem.TAXAENTREGA);
		if (taxaEntrega > 0) {
			final String textoImpresso = "Taxa de entrega R$" + Utl.formataMoeda(taxaEntrega);
			pdf.geraTextoTab(textoImpresso, msgPadrao, Fonte.FONTE2, Estilo.NORMAL);
		}
	}

	/**
	 * Protected so subclasses can change the adjustment lines. An override must still set
	 * existeItemDesconto for discounted items, or a closed sale in full mode will never get the
	 * linked discount listing.
	 */
	protected void geraDadosAdicionaisItem(VendaItem item) {
		if (item.getTotalDescontos() > 0) {
			existeItemDesconto = true;

			pdf.geraTextoTab("desconto sobre o item", "- " + Utl.formataMoeda(item.getTotalDescontos()),
				Fonte.FONTE2, Estilo.NORMAL);
		}

		if (item.getAcrescimo() > 0) {
			pdf.geraTextoTab("acréscimo sobre o item", "+ " + Utl.formataMoeda(item.getAcrescimo()), Fonte.FONTE2,
				Estilo.NORMAL);
		}

		// The subtotal discount and increase shares are the part of the sale-level adjustment
		// assigned to this item. They print under the item, next to its own discount and increase.
		if (item.getDescontoSubTotal() > 0) {
			pdf.geraTextoTab("rateio de desconto sobre subtotal", "- " + Utl.formataMoeda(item.getDescontoSubTotal()),
				Fonte.FONTE2, Estilo.NORMAL);
		}

		if (item.getAcrescimoSubTotal() > 0) {
			pdf.geraTextoTab("rateio de acréscimo sobre subtotal",
				"+ " + Utl.formataMoeda(item.getAcrescimoSubTotal()), Fonte.FONTE2, Estilo.NORMAL);
		}
	}

	protected void geraTroco() {
		// Change is printed only when positive, so an exact payment shows no change line.
		if (venda.getValorTroco() > 0) {
			pdf.geraTextoTab("Troco R$", Utl.formataMoeda(venda.getValorTroco()), Fonte.FONTE2, Estilo.NORMAL);
		}
	}

	/**
	 * Lists the non-cancelled payments with a positive net value. Negative entries, such as the
	 * change payment, are not listed.
	 */
	protected void geraFinalizadoras() {
		for (FinalizadoraValor item : venda.getFinalizadoras()) {
			if (!item.isCancelado() && item.getValorLiquido() > 0) {
				String vlrFinalizadora;
				// When this payment's configured change payment has the same id as the recorded
				// change payment, the printed amount is net of the change. Paid 50.00 with change
				// -8.00 prints 42.00.
				if (finalizadoraTroco != null && item.getFinalizadora().getFinalizadoraTroco()
						.getId() == finalizadoraTroco.getFinalizadora().getId()) {
					// se existe troco e for a mesma finalizadora atualiza o
					// valor
					vlrFinalizadora = " " + Utl.formataMoeda(item.getValorLiquido() + finalizadoraTroco.getValorLiquido());
				}
				else {
					// Formatação do valor da finalizadora
					vlrFinalizadora = " " + Utl.formataMoeda(item.getValorLiquido());
				}
				pdf.geraTextoTab(item.getFinalizadora().getDescricao(), vlrFinalizadora, Fonte.FONTE2, Estilo.NORMAL);
			}
		}
	}

	/**
	 * Subclasses write the QR code block into pdf. It is called once per coupon, after the body
	 * and before the tax block.
	 */
	protected abstract void geraQrCode();

	/**
	 * Prints nothing when the sale has no positive approximate tax, or when the sale is cancelled.
	 */
	private void geraTributos() {
		if (venda != null && venda.getVrTribAprox() > 0) {
			if (vendaCancelada) {
				return;
			}

			String vAux = "";
			String vAuxValores = "";

			vAux = "Valor aproximado dos tributos deste cupom R$";
			vAuxValores = " " + Utl.formataMoeda(venda.getVrTribAprox());
			// Spaces are inserted so that label and value together fill maxCaracter. The label is
			// 44 characters, and a value " 12,34" of 6 characters needs 124 - 50 = 74 spaces.
			vAux += String.format("%" + (maxCaracter - (vAux.length() + vAuxValores.length())) + "s", "");
			pdf.geraTexto(vAux + vAuxValores, Fonte.FONTE2, Estilo.NORMAL);
			vAux = "(conforme Lei Fed. 12.741/2012) Fonte: IBPT";
			pdf.geraTexto(vAux, Fonte.FONTE2, Estilo.NORMAL);

			vAux = Utl.formataMoeda(venda.getVrTribAproxFederal());
			// The space count passed is 14 minus the value length. A 4-character amount such as
			// "1,50" gets 10.
			vAux = StringUtil.concatenaEspacoString(vAux, 14 - vAux.length(), false);
			String infoTributos = "Fed.: " + vAux;

			vAux = Utl.formataMoeda(venda.getVrTribAproxEstadual());
			vAux = StringUtil.concatenaEspacoString(vAux, 14 - vAux.length(), false);
			infoTributos += " Est.: " + vAux;

			vAux = Utl.formataMoeda(venda.getVrTribAproxMunicipal());
			vAux = StringUtil.concatenaEspacoString(vAux, 14 - vAux.length(), false);
			infoTributos += " Mun.: " + vAux;

			pdf.geraTexto(infoTributos, Fonte.FONTE2, Estilo.NORMAL);

			geraLinhaSeparadora();
		}
	}

	/**
	 * Reads the store, terminal and active operator from the local terminal, and uses the current
	 * time, not the sale's own data. A reprint therefore shows the print time and whoever is
	 * logged in. The store code is padded to 4 digits (7 gives "0007") and the terminal code to 3.
	 */
	private void geraRodape() {
		PdvLocal pdvLocal = PdvDaldanor.get().getPdvLocal();
		String vAux = "LJ: " + String.format("%04d", pdvLocal.getPdv().getLoja().getCodigo()) + " ECF: "
				+ String.format("%03d", pdvLocal.getPdv().getCodigo()) + " Data "
				+ DateUtils.dateTimeCompleteToStr(new Date());
		pdf.geraTexto(vAux, Fonte.FONTE2, Estilo.NORMAL);

		Usuario usuario = pdvLocal.getOperadorAtivo() != null ? pdvLocal.getOperadorAtivo() : null;
		// The operator line is left out when no operator is active on the terminal.
		if (usuario != null) {
			vAux = "Oper(a): " + pdvLocal.getOperadorAtivo().getCodigo() + " - "
					+ pdvLocal.getOperadorAtivo().getNome();
			pdf.geraTexto(vAux, Fonte.FONTE2, Estilo.NORMAL);
		}
		geraLinhaSeparadora();
	}

	private void geraInformacoesAdicionais() {
		pdf.geraLinhaSeparadora(Fonte.FONTE2, Estilo.NORMAL);
		// A cancelled sale shows its cancellation COO instead of the sale COO, and the TEF block
		// repeats the same choice.
		pdf.geraTexto(
			"COO: " + (venda.getSituacao().equivalente(VendaSituacao.CANCELADA) ? venda.getCooCancelado() : venda.getCoo()),
			Fonte.FONTE2, Estilo.NORMAL);

		// Reads loja and pdv, which geraCabecalho has already set for this sale.
		pdf.geraTexto(
			"LJ: " + loja.getCodigo() + " ECF: " + pdv.getCodigo() + " Oper(a): " + venda.getOperador().getCodigo()
					+ " - " + venda.getOperador().getNome(),
			Fonte.FONTE2, Estilo.NORMAL);

		// Lista de vendedores não repetidos
		boolean encontroVendedor = false;
		for (VendaItem item : venda.getItens()) {
			Usuario vendedor = item.getVendedor();
			if (vendedor != null) {
				if (vendedores.get(vendedor.getId()) == null) {
					// Only the first seller line carries the label. The rest are indented by 14
					// spaces, the length of "Vendedor(es): ", so the codes line up. Codes are
					// padded to six digits (42 gives "000042").
					if (!encontroVendedor) {
						pdf.geraTexto("Vendedor(es): " + String.format("%06d", vendedor.getCodigo()) + " - "
								+ vendedor.getNome(), Fonte.FONTE2, Estilo.NORMAL);
						encontroVendedor = true;
					}
					else {
						pdf.geraTexto("              " + String.format("%06d", vendedor.getCodigo()) + " - "
								+ vendedor.getNome(), Fonte.FONTE2, Estilo.NORMAL);
					}
					vendedores.put(vendedor.getId(), vendedor);
				}
			}
		}
		geraLinhaSeparadora();

		// Gera pedido / comanda
		if (venda.getPedidos() != null && venda.getPedidos().size() > 0) {
			String msgPedido = "Pedido(s) / Comanda(s): ";
			int aux = 0;
			for (VendaPedido pedido : venda.getPedidos()) {
				aux++;
				// When the line plus the next number would pass maxCaracter, the current line is
				// printed and a new one is started. aux is reset to 1 so the new line does not
				// begin with a comma.
				if (msgPedido.length() + String.valueOf(pedido.getPedidoComanda()).length() > maxCaracter) {
					pdf.geraTexto(msgPedido, Fonte.FONTE2, Estilo.NORMAL);
					msgPedido = "";
					aux = 1;
				}

				// Repeated order numbers are skipped through the pedidos set, so each number
				// appears once however many sale entries share it.
				if (!pedidos.contains(pedido.getPedidoComanda())) {
					msgPedido += (aux > 1 ? ", " : "") + pedido.getPedidoComanda();
					pedidos.add(pedido.getPedidoComanda());
				}
			}
			pdf.geraTexto(msgPedido, Fonte.FONTE2, Estilo.NORMAL);

			geraLinhaSeparadora();
		}

		// Gera mensagem com o total economizado em descontos
		String msgDesconto = "";
		// Adds up the seven discount components of the sale. An item discount of 3.00 plus a
		// subtotal discount of 2.00 prints an economy of 5.00. Nothing is printed when the sum is
		// not positive.
		double desconto = venda.getDescontoItem() + venda.getDescontoItemCrm() + venda.getDescontoItemPack()
				+ venda.getDescontoCrm() + venda.getDescontoSubtotal() + venda.getDescontoItemOutros()
				+ venda.getDescontoSubtotalOutros();
		if (desconto > 0) {
			msgDesconto = "VOCE ECONOMIZOU NESTA COMPRA R$ " + Utl.formataMoeda(desconto);
			pdf.geraTexto(msgDesconto, Fonte.FONTE1, Estilo.NEGRITO);
			geraLinhaSeparadora();
		}

		if (msgPrecoEspecial != null) {
			// Each ':'-separated part of the message becomes its own trimmed line.
			for (String item : msgPrecoEspecial.split(":")) {
				pdf.geraTexto(item.trim(), Fonte.FONTE2, Estilo.NORMAL);
			}
		}

		if (msgPadrao != null) {
			// Splits on line breaks and on ':'. A line longer than maxCaracter is cut once, so 300
			// characters print as 124 and 176, and the second part is not cut again.
			for (String linha : msgPadrao.split("\n|:")) {
				if (linha.length() > maxCaracter) {
					pdf.geraTexto(linha.trim().substring(0, maxCaracter), Fonte.FONTE2, Estilo.NORMAL);
					pdf.geraTexto(linha.trim().substring(maxCaracter), Fonte.FONTE2, Estilo.NORMAL);
				}
				else {
					pdf.geraTexto(linha.trim(), Fonte.FONTE2, Estilo.NORMAL);
				}
			}

			// The separator is printed here only when no loyalty message follows, because that
			// block prints its own, which keeps two separators from being stacked.
			if (nullOrEmpty(msgProgramaFidelidade)) {
				geraLinhaSeparadora();
			}
		}

		if (!nullOrEmpty(msgProgramaFidelidade)) {
			pdf.geraTexto(msgProgramaFidelidade, Fonte.FONTE2, Estilo.NORMAL);
			geraLinhaSeparadora();
		}

		// TEF vouchers print only when three things hold: the config is on, the sale has a card
		// payment, and a TEF-type service is configured for the current terminal. A paper cut
		// comes before each voucher, so every copy comes out on its own strip.
		if (ConfigService.getInstance().asBoolean(Configs.GER_IMP_TEF_CUPOM) && venda.temFinalizadoraCartao()
				&& ConfigService.getInstance().buscaConfigServico(PdvDaldanor.get().getPdv(),
					ConfigService.getInstance().getFieldNameMetadata("tiposervico") + " in ("
							+ TipoServico.getCodigoTef() + ")") != null) {
			for (FinalizadoraValor fv : venda.getFinalizadoras()) {
				if (fv.getFinalizadora().isUtilizaTEF()) {
					if (imprimeApenasViaCliente) {
						String via = fv.getViaTefCliente();
						pdf.ativaCorte();
						if (!nullOrEmpty(via)) {
							pdf.geraTexto(via, Fonte.FONTE2, Estilo.NORMAL);
							pdf.avancaLinha();
						}
					}
					else {
						for (String comprovante : fv.getViasTef()) {
							pdf.ativaCorte();
							pdf.geraTexto(comprovante, Fonte.FONTE2, Estilo.NORMAL);
							pdf.avancaLinha();
						}
					}
				}
			}
			geraLinhaSeparadora();
			pdf.geraTexto("COO: " + (venda.getSituacao().equivalente(VendaSituacao.CANCELADA) ? venda.getCooCancelado()
					: venda.getCoo()), Fonte.FONTE2, Estilo.NORMAL);
			// The TEF section closes with the sale COO and the terminal footer, so the vouchers
			// can be matched to the coupon.
			geraRodape();
		}

		// The linked listing is printed only for closed sales with the config on, and only when
		// the body flagged a discounted or cancelled item. It starts after a cut with the full
		// store header.
		if (venda.getSituacao().equivalente(VendaSituacao.FECHADA)
				&& ConfigService.getInstance().asBoolean(Configs.GER_IMP_ITENS_CANC_DESC)
				&& (existeItemDesconto || existeItemCancelada)) {

			pdf.ativaCorte();
			pdf.avancaLinha();

			geraCabecalho();
			geraCabecalhoCancelamentoDescontosItens();
			geraCupomCancelamentoDescontosItens();
			geraRodapeCupomCancelamentoDescontosItens();
		}

		// Purchase proofs and change vouchers are printed only for closed sales. Both depend on
		// the payments and on the change payment found in geraItens.
		if (venda.getSituacao().equivalente(VendaSituacao.FECHADA)) {
			geraComprovanteCompra();
			geraContraVale();
		}
	}

	private void geraCabecalhoCancelamentoDescontosItens() {
		// The sale's own date and time, formatted as day/month/year with 24-hour time, followed by
		// the sale COO.
		String vAux = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(venda.getDataHora());
		vAux += "  COO: " + venda.getCoo();
		pdf.geraTexto(vAux, Fonte.FONTE2, Estilo.NEGRITO);

		geraLinhaSeparadora();
		pdf.geraTexto("CUPOM VINCULADO", Fonte.FONTE2, Estilo.NEGRITO);
		// The same nine-digit, three-group numbering as the main extract, so the listing can be
		// matched to it.
		vAux = String.format("%09d", venda.getnNF());
		vAux = vAux.substring(0, 3) + " " + vAux.substring(3, 6) + " " + vAux.substring(6, 9);
		pdf.geraTexto("Extrato Nº " + vAux + " do CUPOM FISCAL ELETRONICO - SAT", Fonte.FONTE2, Estilo.NEGRITO);
	}

	private void geraCupomCancelamentoDescontosItens() {
		String vAux = "";

		geraLinhaSeparadora();
		pdf.avancaLinha();

		pdf.geraTexto("Listagem de Cancelamentos/Descontos ", Fonte.FONTE2, Estilo.NORMAL);
		pdf.geraTexto("Referente ao Cupom: " + venda.getCoo(), Fonte.FONTE2, Estilo.NORMAL);

		// gera os itens com descontos
		if (existeItemDesconto) {
			geraDescontos();
		}
		// gera os itens com cancelamentos
		if (existeItemCancelada) {
			geraCancelamentoItens();
		}

		pdf.avancaLinha();
		pdf.avancaLinha();

		// A dashed signature line for the supervisor closes the listing.
		vAux += "-----------------------------------------";
		pdf.geraTexto(vAux, Fonte.FONTE2, Estilo.NORMAL);
		vAux = "Supervisor";
		pdf.geraTexto(vAux, Fonte.FONTE2, Estilo.NORMAL);
	}

	/**
	 * Lists every item with a positive discount, cancelled ones included. numItem counts every
	 * item, so the numbers follow the item's position in the sale and may differ from the body
	 * numbering, which skips cancelled items.
	 */
	private void geraDescontos() {
		pdf.geraTexto("Itens com Desconto: ", Fonte.FONTE2, Estilo.NORMAL);
		String vAux = "";
		int numItem = 1;
		for (VendaItem item : venda.getItens()) {
			if (item.getTotalDescontos() > 0) {
				String descMercadoria = item.getMercadoria() != null
						&& item.getMercadoria().getDescricaoReduzida() != null
								? item.getMercadoria().getDescricaoReduzida().trim() : "Mercadoria excluída";
				vAux = String.format("%03d", numItem).trim();
				// The same 13-character zero padding as the body, but here always from the
				// informed code, never the internal one.
				vAux += " " + ("0000000000000" + item.getCodigoInformado().trim())
						.substring(item.getCodigoInformado().trim().length()).trim();
				// The code column is padded on the right to 115 characters (maxCaracter - 9), and
				// the discount on the left to 9, so the two together take 124.
				vAux = getTextoImpressao(vAux, maxCaracter - 9, Alinhamento.DIREITA);

				String valorTotal = getTextoImpressao(Utl.formataMoeda(item.getTotalDescontos()), 9,
					Alinhamento.ESQUERDA);

				pdf.geraTexto(vAux + valorTotal, Fonte.FONTE2, Estilo.NORMAL);
				vAux = descMercadoria;
				// The description goes on its own line, cut to 115 characters so that it stays
				// within the text column.
				vAux = vAux.length() > maxCaracter - 9 ? vAux.substring(0, maxCaracter - 9) : vAux;
				pdf.geraTexto(vAux, Fonte.FONTE2, Estilo.NORMAL);
			}
			numItem++;
		}
	}

	/**
	 * Same layout as geraDescontos, but for cancelled items. It shows the item total instead of
	 * the discount, and pads the description instead of cutting it.
	 */
	private void geraCancelamentoItens() {
		pdf.geraTexto("Itens Cancelados: ", Fonte.FONTE2, Estilo.NORMAL);
		String vAux = "";
		int numItem = 1;
		for (VendaItem item : venda.getItens()) {
			if (item.isCancelado()) {
				String descMercadoria = item.getMercadoria() != null
						&& item.getMercadoria().getDescricaoReduzida() != null
								? item.getMercadoria().getDescricaoReduzida().trim() : "Mercadoria excluída";
				vAux = String.format("%03d", numItem).trim();
				vAux += " " + ("0000000000000" + item.getCodigoInformado().trim())
						.substring(item.getCodigoInformado().trim().length()).trim();
				vAux = vAux.length() > maxCaracter - 9 ? vAux.substring(0, maxCaracter - 9) : vAux;
				vAux = getTextoImpressao(vAux, maxCaracter - 9, Alinhamento.DIREITA);

				String valorTotal = getTextoImpressao(Utl.formataMoeda(item.getValorTotal()), 9, Alinhamento.ESQUERDA);

				pdf.geraTexto(vAux + valorTotal, Fonte.FONTE2, Estilo.NORMAL);
				vAux = descMercadoria;
				vAux = getTextoImpressao(vAux, maxCaracter - 9, Alinhamento.DIREITA);
				pdf.geraTexto(vAux, Fonte.FONTE2, Estilo.NORMAL);
			}
			numItem++;

		}
	}

	private void geraRodapeCupomCancelamentoDescontosItens() {
		geraLinhaSeparadora();
		// The store code here is padded to 3 digits, unlike the 4 in geraRodape. The time printed
		// below is the print time.
		String vAux = "ECF: " + venda.getPdv().getCodigo() + " LJ: "
				+ String.format("%03d", venda.getPdv().getLoja().getCodigo());
		pdf.geraTexto(vAux, Fonte.FONTE1, Estilo.NEGRITO);
		vAux = "Data / Hora: " + new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date());
		pdf.geraTexto(vAux, Fonte.FONTE2, Estilo.NORMAL);
		pdf.geraLinhaSeparadoraSecao(Fonte.FONTE2, Estilo.NORMAL);
		pdf.avancaLinha();
	}

	/**
	 * For each payment whose type has a proof, prints getViasComprovante copies. Each copy starts
	 * with a cut and the store header. A payment with zero copies, a cancelled payment, or one
	 * with no proof type prints nothing.
	 */
	private void geraComprovanteCompra() {
		ClienteDao daoCli = Dao.getDao(ClienteDao.class);
		for (FinalizadoraValor item : venda.getFinalizadoras()) {

			// Imprime as vias -> Configuração de cada finalizadora
			for (int i = 0; i < item.getFinalizadora().getViasComprovante(); i++) {
				if (!item.isCancelado() && item.getFinalizadora().getFinalizadoraComprovante() != null) {
					pdf.ativaCorte();
					String vAux = "";
					geraCabecalho();
					pdf.geraTexto(DateUtils.dateTimeCompleteToStr(new Date()), Fonte.FONTE2, Estilo.NORMAL);
					pdf.geraLinhaSeparadoraSecao(Fonte.FONTE2, Estilo.NORMAL);
					pdf.geraTexto("COMPROVANTE COMPRA", Fonte.FONTE1, Estilo.NEGRITO, Alinhamento.CENTRO);
					pdf.geraLinhaSeparadoraSecao(Fonte.FONTE2, Estilo.NORMAL);

					// Only the plain proof type shows the payment name here. The
					// purchase-recognition type shows it later, inside the customer block.
					if (item
							.getFinalizadora().getFinalizadoraComprovante() == FinalizadoraComprovante.COMPROVANTE) {
						pdf.geraTexto(item.getFinalizadora().getDescricao(), Fonte.FONTE1, Estilo.NEGRITO);
					}

					// Gera o extrato do cupom fiscal
					// Gera o número do cupom fiscal
					vAux = "COMPRA: CUPOM FISCAL";
					// The space count is 48 minus the 6 digits of the COO minus the 20-character
					// label, which gives 22, so the zero-padded COO ends at column 48.
					pdf.geraTexto(StringUtil.concatenaEspacoString(vAux,
						QUANTIDADE_CHAR_DESCRICAO_EMPRESA - (6 + vAux.length()), true)
							+ String.format("%06d", venda.getCoo()), Fonte.FONTE1, Estilo.NORMAL);

					// Gera o nNF do extrato do cupom fiscal
					vAux = "        Extrato CUPOM FISCAL";
					pdf.geraTexto(StringUtil.concatenaEspacoString(vAux,
						QUANTIDADE_CHAR_DESCRICAO_EMPRESA - (6 + vAux.length()), true)
							+ String.format("%06d", venda.getnNF()), Fonte.FONTE1, Estilo.NORMAL);

					// Gera data da compra
					vAux = "        DATA";
					// Ten positions are kept for the formatted date, in place of the six kept for
					// the numbers above.
					pdf.geraTexto(StringUtil.concatenaEspacoString(vAux,
						QUANTIDADE_CHAR_DESCRICAO_EMPRESA - (10 + vAux.length()), true)
							+ DateUtils.dateToStr(venda.getDataHora()), Fonte.FONTE1, Estilo.NORMAL);

					// Gera valor pago com a finalizadora
					vAux = "        VALOR";
					// The value width comes from the formatted string itself, so amounts of any
					// length stay right-aligned at 48.
					String valor = MathUtil.formataValorMonetario(item.getValorLiquido());
					pdf.geraTexto(StringUtil.concatenaEspacoString(vAux,
						QUANTIDADE_CHAR_DESCRICAO_EMPRESA - (valor.length() + vAux.length()), true) + valor,
							Fonte.FONTE1, Estilo.NORMAL);

					FinalizadoraDocDao finDocDao = Dao.getDao(FinalizadoraDocDao.class);

					// Caso seja configurado Reconhecimento de Compra
					if (item.getFinalizadora()
							.getFinalizadoraComprovante() == FinalizadoraComprovante.RECONHECIMENTOCOMPRA) {

						pdf.avancaLinha();

						FinalizadoraValorDoc docCliente = item.getDocCliente();
						if (docCliente != null) {

							// The customer is looked up first by CPF/CNPJ, then by code. The code
							// fallback parses the value as a long, and a non-numeric document
							// matches no customer.
							Cliente cliente = daoCli.firstResult("cpfCnpj = '" + escapaAspas(docCliente.getValor()) + "'");
							if (cliente == null) {
								try {
									cliente = daoCli.firstResult("codigo = '" + Long.parseLong(docCliente.getValor()) + "'");
								}
								catch (NumberFormatException e) {
									// Documento não numérico não corresponde a um código de cliente
								}
							}

							// The document type is looked up by the payment id and the document
							// type code, and it decides through isImprimeCupom whether the block
							// is printed.
							FinalizadoraDoc docTipo = finDocDao.firstResult("finalizadoraId = "
									+ docCliente.getFinalizadoraValor().getFinalizadora().getId() + " and tipo = "
									+ docCliente.getDocTipo().getCodigo());

							// Nothing is printed when no FinalizadoraDoc exists for this payment
							// and document type.
							if (cliente != null && docTipo != null && docTipo.isImprimeCupom()) {
								pdf.geraTexto("DECLARO-ME DEVEDOR DA IMPORTÂNCIA CONSTANTE NO "
										+ "PRESENTE CUPOM QUE ORIGINOU-SE NA COMPRA" + " DE MERCADORIAS",
									Fonte.FONTE1, Estilo.NORMAL);

								pdf.avancaLinha();
								pdf.avancaLinha();
								pdf.geraTexto("____________________________________________", Fonte.FONTE1,
									Estilo.NORMAL, Alinhamento.CENTRO);
								pdf.geraTexto("Nome: " + cliente.getNomeFantasia(), Fonte.FONTE1, Estilo.NORMAL);
								pdf.geraTexto("Código: " + cliente.getCodigo(), Fonte.FONTE1, Estilo.NORMAL);

								String cpfFormatado = "";
								// The punctuation is stripped from the stored CPF/CNPJ. More than
								// 11 digits takes the company-number grouping, otherwise the
								// personal-number grouping.
								if (!nullOrEmpty(cliente.getCpfCnpj())) {
									cpfFormatado = cliente.getCpfCnpj().replace(".", "").replace("/", "").replace("-",
										"");

									if (cpfFormatado.trim().length() > 11) {
										cpfFormatado = cpfFormatado.substring(0, 2) + "."
												+ cpfFormatado.substring(2, 5) + "." + cpfFormatado.substring(5, 8)
												+ "/" + cpfFormatado.substring(8, 12) + "-"
												+ cpfFormatado.substring(12, 14) + ".";
									}
									else {
										cpfFormatado = cpfFormatado.substring(0, 3) + "." + cpfFormatado.substring(3, 6)
												+ "." + cpfFormatado.substring(6, 9) + "."
												+ cpfFormatado.substring(9, 11);
									}
								}

								pdf.geraTexto("Cpf / Cnpj: " + cpfFormatado, Fonte.FONTE1, Estilo.NORMAL);
								pdf.geraTexto(item.getFinalizadora().getDescricao(), Fonte.FONTE1, Estilo.NORMAL);
								pdf.geraTexto("Endereço: " + cliente.getLogradouro() + ", " + cliente.getNumero(),
									Fonte.FONTE1, Estilo.NORMAL);
								pdf.geraTexto("Bairro: " + cliente.getBairro(), Fonte.FONTE1, Estilo.NORMAL);
								pdf.geraTexto("Cidade: " + cliente.getMunicipio(), Fonte.FONTE1, Estilo.NORMAL);
								pdf.geraTexto("Empresa:", Fonte.FONTE1, Estilo.NORMAL, Alinhamento.ESQUERDA);
							}
						}
					}

					// documentos
					for (FinalizadoraValorDoc valorDoc : item.getDocumentos()) {

						FinalizadoraDoc docTipo = finDocDao.firstResult(
							"finalizadoraId = " + item.getFinalizadora().getId() + " and tipo = " + valorDoc.getDocTipo()
									.getCodigo());

						if (docTipo != null && docTipo.isImprimeCupom()) {

							// por padrao é para imprimir as informacoes do
							// cliente
							if (valorDoc.isIdentificadorCliente() && item.getFinalizadora()
									.getFinalizadoraComprovante() != FinalizadoraComprovante.RECONHECIMENTOCOMPRA) {
								Cliente cliente = daoCli.firstResult("cpfCnpj = '" + escapaAspas(valorDoc.getValor()) + "'");
								if (cliente == null) {
									cliente = daoCli.firstResult("codigo = '" + escapaAspas(valorDoc.getValor()) + "'");
								}

								if (cliente != null) {
									pdf.geraTexto("Nome: " + cliente.getNomeFantasia(), Fonte.FONTE1, Estilo.NORMAL);
								}
								pdf.geraTexto("Código: " + valorDoc.getValor(), Fonte.FONTE1, Estilo.NORMAL);

							}
							else {
								// Other documents print their type description and the value
								// formatted for its data type, right-aligned to 48. A null from
								// the formatter skips the line.
								if (!valorDoc.isIdentificadorCliente()) {
									vAux = docTipo.getDescricao().trim();

									valor = BaseIO.getInstance().formataDados(valorDoc.getDocTipo().getTipoDado(),
										valorDoc.getValor().trim());
									if (valor != null) {
										pdf.geraTexto(StringUtil.concatenaEspacoString(vAux,
											QUANTIDADE_CHAR_DESCRICAO_EMPRESA - (valor.length() + vAux.length()), true)
												+ valor, Fonte.FONTE1, Estilo.NORMAL);
									}
								}
							}
						}
					}

					// Gera mensagem adicional
					String textoAdicional = item.getFinalizadora().getTextoAdicional();
					if (!nullOrEmpty(textoAdicional)) {
						pdf.geraTexto(textoAdicional, Fonte.FONTE1, Estilo.NORMAL, Alinhamento.ESQUERDA);
					}

					// Gera saldo
					if (item.getFinalizadora().isImprimeSaldo()) {
						// The balance is shown with two decimals after "R$ ", right-aligned to the
						// same 48 columns.
						String vSaldo = "R$ " + StringUtil.formatDecimal(2, item.getSaldo());
						vAux = "Saldo convenio:";

						pdf.geraTexto(StringUtil.concatenaEspacoString(vAux,
							QUANTIDADE_CHAR_DESCRICAO_EMPRESA - (vSaldo.length() + vAux.length()), true) + vSaldo,
								Fonte.FONTE1, Estilo.NORMAL);
					}
					geraLinhaSeparadora();
					geraRodape();
				}
			}

		}

	}

	/**
	 * Prints exactly two copies of the change voucher, each after a cut, and only when geraItens
	 * recorded a change payment.
	 */
	private void geraContraVale() {
		if (finalizadoraTroco != null) {
			// Imprime as vias 2 vias
			for (int i = 0; i <= 1; i++) {

				pdf.ativaCorte();
				String vAux = null;
				geraCabecalho();

				// Gera o título do comprovante
				pdf.geraTexto("COMPROVANTE VALE COMPRA", Fonte.FONTE1, Estilo.NEGRITO, Alinhamento.CENTRO);
				pdf.geraLinhaSeparadoraSecao(Fonte.FONTE2, Estilo.NORMAL);

				// Gera informação da finalizadora
				pdf.geraTexto(finalizadoraTroco.getFinalizadora().getDescricao(), Fonte.FONTE1, Estilo.NEGRITO);

				// Gera o extrato do cupom fiscal
				// Gera o número do cupom fiscal
				vAux = "COMPRA: CUPOM FISCAL";
				pdf.geraTexto(StringUtil.concatenaEspacoString(vAux,
					QUANTIDADE_CHAR_DESCRICAO_EMPRESA - (6 + vAux.length()), true)
						+ String.format("%06d", venda.getCoo()), Fonte.FONTE1, Estilo.NORMAL);

				// Gera o nNF do extrato do cupom fiscal
				vAux = "        Extrato CUPOM FISCAL";
				pdf.geraTexto(StringUtil.concatenaEspacoString(vAux,
					QUANTIDADE_CHAR_DESCRICAO_EMPRESA - (6 + vAux.length()), true)
						+ String.format("%06d", venda.getnNF()), Fonte.FONTE1, Estilo.NORMAL);

				// Gera data da compra
				vAux = "        DATA";
				pdf.geraTexto(StringUtil.concatenaEspacoString(vAux,
					QUANTIDADE_CHAR_DESCRICAO_EMPRESA - (10 + vAux.length()), true)
						+ DateUtils.dateToStr(venda.getDataHora()), Fonte.FONTE1, Estilo.NORMAL);

				// Gera valor do vale
				vAux = "        VALOR";
				// The change payment is stored as a negative amount, so it is negated here: -8.00
				// prints 8.00.
				String valor = MathUtil.formataValorMonetario(finalizadoraTroco.getValorLiquido() * -1);
				pdf.geraTexto(StringUtil.concatenaEspacoString(vAux,
					QUANTIDADE_CHAR_DESCRICAO_EMPRESA - (valor.length() + vAux.length()), true) + valor, Fonte.FONTE1,
						Estilo.NORMAL);

				// Linha de assinatura do fiscal de caixa
				pdf.avancaLinha();
				pdf.geraTexto("____________________________________________", Fonte.FONTE1, Estilo.NORMAL,
					Alinhamento.CENTRO);
				pdf.geraTexto("    FISCAL DE CAIXA", Fonte.FONTE1, Estilo.NORMAL, Alinhamento.CENTRO);

				pdf.avancaLinha();
				geraLinhaSeparadora();
				geraRodape();
			}
		}

	}

	/**
	 * Every plain separator uses the small normal font, so the separators match across all
	 * receipts.
	 */
	private void geraLinhaSeparadora() {
		pdf.geraLinhaSeparadora(Fonte.FONTE2, Estilo.NORMAL);
	}

	// Duplica aspas simples para uso do valor dentro de um literal da consulta
	private static String escapaAspas(String valor) {
		// A value such as "d'agua" becomes "d''agua", so the quote cannot end the literal in the
		// query text. Null stays null.
		return valor == null ? null : valor.replace("'", "''");
	}

	/**
	 * DIREITA pads with spaces through rpad, which puts the text first. Any other alignment uses
	 * lpad. geraDescontos, for one, pads the code column with DIREITA to width 115 and the value
	 * with ESQUERDA to width 9.
	 */
	protected static String getTextoImpressao(final String texto, final int quantidadePreenchimento, final Alinhamento direcaoPrenchimento) {
		if (direcaoPrenchimento == Alinhamento.DIREITA) {
			return rpad(texto, ' ', quantidadePreenchimento);
		}
		else {
			return lpad(texto, ' ', quantidadePreenchimento);
		}
	}

	/**
	 * Returns the file of the shared DaldanorPDF instance, which is the last document generated, not
	 * necessarily the one from this object.
	 */
	public File getArquivoGerado() {
		return DaldanorPDF.getInstance().getArquivoGerado();
	}
}
