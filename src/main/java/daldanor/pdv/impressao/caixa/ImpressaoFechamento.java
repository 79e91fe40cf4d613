/*
 * Prints the cash-register closing report. imprimir picks the opening to report on, asking the
 * user to choose one when the register is closed. It loads the sales summary into the fields, then
 * prints the header, sales body, tender table, other values and footer. Optional shortfall
 * vouchers and TEF receipt copies follow. The fields are shared state between steps:
 * carregaCamposResumoDiario fills the sales totals that imprimeCorpo reads, and
 * imprimeMeiosPagamentos adds up withdrawal, top-up and received totals and fills the pending map
 * that imprimeValesQuebraCaixa prints from. These totals accumulate, so limpaCampos and
 * limpaFinalizadora must run before each report, and imprimir calls them first.
 */
package daldanor.pdv.impressao.caixa;

import daldanor.common.persistance.Dao;
import daldanor.common.tuples.Tuple3;
import daldanor.common.tuples.Tuple4;
import daldanor.common.utils.DateUtils;
import daldanor.common.utils.MathUtil;
import daldanor.common.utils.StringUtil;
import daldanor.common.utils.Utl;
import daldanor.controller.BaseController;
import daldanor.daos.FinalizadoraValorDao;
import daldanor.daos.FinalizadoraValorDocDao;
import daldanor.daos.PdvValorDao;
import daldanor.daos.VendaDao;
import daldanor.entidades.Configs;
import daldanor.entidades.Finalizadora;
import daldanor.entidades.FinalizadoraTipo;
import daldanor.entidades.FinalizadoraValorDoc;
import daldanor.entidades.PdvLocal;
import daldanor.entidades.PdvStatus;
import daldanor.entidades.PdvValor;
import daldanor.entidades.RegistroDiario;
import daldanor.entidades.RegistroDiarioFinalizadora;
import daldanor.entidades.Usuario;
import daldanor.pdv.PdvDaldanor;
import daldanor.pdv.impressao.ConfigFonte;
import daldanor.pdv.impressao.Impressao;
import daldanor.service.ConfigService;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImpressaoFechamento extends Impressao {

	/**
	 * Start of the period every summary query covers. It is the chosen opening's timestamp, or the
	 * financial date with the fiscal date as fallback.
	 */
	protected Date dataAbertura;

	protected PdvLocal pdvLocal;

	/**
	 * valorTotalBruto is derived in carregaCamposResumoDiario rather than read from the summary,
	 * and valorInicial is the opening float added to the cash line and to the balance.
	 */
	protected double valorLiquido, descontoTotal, acrescimoTotal, valorInicial, valorCancelItens,
			valorCancelCupons, valorCancelCuponsAberto, valorTotalLiquido, valorTotalBruto;

	protected String dataAberturaFormatada;

	protected int quantidadeCanceladoItem, quantidadeCanceladoVenda, quantidadeCanceladoVendaAberto, quantidadeDescontos;

	protected Usuario operador;

	protected int qtdeVenda;

	/**
	 * Sum of every withdrawal line printed in imprimeMeiosPagamentos, including withdrawals under
	 * tenders that have no sales line.
	 */
	protected double totalSangria;

	/**
	 * Net amount received per tender, change already taken off cash, summed before the opening
	 * float and top-ups are added, so the balance can add those exactly once.
	 */
	protected double totalValorGanho;

	protected double totalReforco;

	// dao's
	private PdvDaldanor pdvDaldanor = PdvDaldanor.get();

	private VendaDao vendaDao;

	private FinalizadoraValorDao finalizadoraValorDao;

	private PdvValorDao pdvValorDao;

	/**
	 * Per tender, the amount still owed after withdrawals, for lines whose rounded value is
	 * non-zero. It feeds the shortfall vouchers.
	 */
	private Map<Finalizadora, Double> finalizadorasPendentes;

	// *****************************************************************************************************************
	// METODOS IMPRIMIR
	// *****************************************************************************************************************

	public ImpressaoFechamento() {
		super();
		// The printer device must be read before the character widths below, since every line
		// layout is computed from qtdeCaracterFonte1 and qtdeCaracterFonte2.
		dispositivoImpressao = pdvDaldanor.getDispositivoImpressao();
		daldanorImpressao = dispositivoImpressao.getDaldanorImpressao();

		qtdeCaracterFonte1 = daldanorImpressao.getCaracterFonte1();
		qtdeCaracterFonte2 = daldanorImpressao.getCaracterFonte2();

		vendaDao = Dao.getDaoMov(VendaDao.class);
		finalizadoraValorDao = Dao.getDaoMov(FinalizadoraValorDao.class);
		pdvValorDao = Dao.getDaoMov(PdvValorDao.class);

		finalizadorasPendentes = new HashMap<Finalizadora, Double>();
	}

	/**
	 * Imprime resumo diário
	 */
	public void imprimir(String textoTituloFechamento, boolean imprimeComprovTef, boolean imprimeQuebra) {
		pdvLocal = pdvDaldanor.getPdvLocal();
		operador = pdvLocal.getOperadorAtivo();
		Tuple3<Usuario, PdvValor, Date> aberturaOperador = null;

		// Clears the totals left by any previous report on this instance, because the printing
		// methods add to them with +=.
		limpaCampos();
		limpaFinalizadora();

		daldanorImpressao.iniciaImpressora();

		// Obtem data da abertura de caixa
		boolean apenasAbertos = pdvLocal.getStatus() != PdvStatus.CAIXA_FECHADO;
		List<Tuple3<Usuario, PdvValor, Date>> listAbertura = pdvDaldanor.listarAberturas(pdvLocal.getOperadorAtivo(),
				apenasAbertos);

		if (pdvLocal.getStatus() == PdvStatus.CAIXA_FECHADO) {
			List<String> opcoes = new ArrayList<String>();
			for (Tuple3<Usuario, PdvValor, Date> abertura : listAbertura) {
				opcoes.add(abertura.b.getDataHora().toString());
			}

			Integer opcao;
			// Asks again until the answer is a valid index into listAbertura. A null answer (ESC)
			// leaves the method before anything is printed.
			do {
				opcao = BaseController.getCarrinhoController().solicitaOpcaoLista("Selecione uma abertura", opcoes);
				if (opcao == null)
					return; // ESC
			} while (opcao < 0 || opcao >= listAbertura.size());

			aberturaOperador = listAbertura.get(opcao);

		}

		if (aberturaOperador != null) {
			dataAbertura = aberturaOperador.b.getDataHora();
			valorInicial = aberturaOperador.b.getValor();
		} else {
			// Open register: no choice is asked, so the period starts at the financial date, or
			// the fiscal date when that is null, and the float comes from the last opening on or
			// after it for this operator.
			dataAbertura = pdvLocal.getDataFinanceira() == null ? pdvLocal.getDataFiscal()
					: pdvLocal.getDataFinanceira();
			PdvValor abertura = pdvValorDao.getUltimaAbertura(pdvDaldanor.getPdv(), dataAbertura, operador);
			valorInicial = abertura.getValor();
		}

		dataAberturaFormatada = DateUtils.dateHourMinuteToStr(dataAbertura);
		// Must come after dataAbertura is set, since the sales summary is queried from that date.
		carregaCamposResumoDiario();

		imprimeCabecalho(pdvLocal.getPdv().getLoja());

		imprimeCorpo(textoTituloFechamento);

		// Must run before the vouchers below, because it is what fills finalizadorasPendentes.
		imprimeMeiosPagamentos();

		imprimirResumoValores();

		imprimeRodaPe(pdvLocal);

		daldanorImpressao.avancaLinha();
		daldanorImpressao.ativaCorte();

		// Vouchers need both the configuration flag and the caller's request. The pending map is
		// cleared at the start of each call and again after vouchers are printed.
		boolean imprimeValesQuebraCaixa = ConfigService.getInstance().asBoolean(Configs.IMP_QUEBRA_CAIXA);
		
		if (imprimeValesQuebraCaixa && imprimeQuebra){
			imprimeValesQuebraCaixa();
			limpaFinalizadora();
		}

		if (imprimeComprovTef)
			imprimeRelatorioTefVias(dataAbertura, aberturaOperador != null ? aberturaOperador.a : operador);

		daldanorImpressao.avancaLinha();
		daldanorImpressao.imprimir();
	}

	private void imprimeRelatorioTefVias(Date abertura, Usuario operadorAbertura) {
		boolean imprimeSegVia = ConfigService.getInstance().asBoolean(Configs.GER_IMP_TEFVIA_FECHAMENTO);

		if (imprimeSegVia) {
			// The session is the one the report is on: the sales of this pdv from the abertura
			// date on, by that opening's operator, so a chosen past opening gives its own copies.
			List<FinalizadoraValorDoc> docs = Dao.getDaoMov(FinalizadoraValorDocDao.class).listaTefVia2(abertura,
					pdvLocal.getPdv(), operadorAbertura);

			for (FinalizadoraValorDoc doc : docs) {
				daldanorImpressao.imprimeTexto(doc.getValor(), ConfigFonte.fonte2NormalCentro());
				daldanorImpressao.imprimeSeparadorFonte2();
			}
			// The extra cut is made only when at least one copy was printed, so an empty list adds
			// no blank paper.
			if (docs.size() > 0) {
				daldanorImpressao.avancaLinha();
				daldanorImpressao.ativaCorte();
			}
		}

	}

	protected void imprimeCorpo(String textoTituloFechamento) {
		String vAux = textoTituloFechamento;

		imprimiCabecalhoCorpo(vAux);

		// Imprime Linhas
		vAux = "Venda Bruta: ";
		String valor = Utl.formataMoeda(valorTotalBruto) + "+";
		// The gap is the line width minus both lengths, so the value ends at the right edge. At 48
		// characters, "Venda Bruta: " (13) and "1.234,56+" (9) leave 26 spaces.
		vAux = StringUtil.concatenaEspacoString(vAux, (qtdeCaracterFonte2 - (valor.length() + vAux.length())), true)
				+ valor;
		daldanorImpressao.imprimeTexto(vAux, ConfigFonte.fonte2NormalEsquerda());

		vAux = "Descontos: " + "(" + quantidadeDescontos + ") ";
		valor = Utl.formataMoeda(descontoTotal) + "-";
		vAux = StringUtil.concatenaEspacoString(vAux, (qtdeCaracterFonte2 - (valor.length() + vAux.length())), true)
				+ valor;
		daldanorImpressao.imprimeTexto(vAux, ConfigFonte.fonte2NormalEsquerda());

		vAux = "Acrescimo: ";
		valor = Utl.formataMoeda(acrescimoTotal) + "+";
		vAux = StringUtil.concatenaEspacoString(vAux, (qtdeCaracterFonte2 - (valor.length() + vAux.length())), true)
				+ valor;
		daldanorImpressao.imprimeTexto(vAux, ConfigFonte.fonte2NormalEsquerda());

		vAux = "Cancel. Itens: " + "(" + quantidadeCanceladoItem + ") ";
		valor = Utl.formataMoeda(valorCancelItens) + "-";
		vAux = StringUtil.concatenaEspacoString(vAux, (qtdeCaracterFonte2 - (valor.length() + vAux.length())), true)
				+ valor;
		daldanorImpressao.imprimeTexto(vAux, ConfigFonte.fonte2NormalEsquerda());

		vAux = "Cancel. Cupons: " + "(" + quantidadeCanceladoVenda + ") ";
		valor = Utl.formataMoeda(valorCancelCupons) + "-";
		vAux = StringUtil.concatenaEspacoString(vAux, (qtdeCaracterFonte2 - (valor.length() + vAux.length())), true)
				+ valor;
		daldanorImpressao.imprimeTexto(vAux, ConfigFonte.fonte2NormalEsquerda());

		// The narrow paper gets a short label so that label, count and value still fit one line.
		String strCupom = daldanorImpressao.isImpressao80mm() ? "Cancel. Cupons Aberto: " : "Canc. Cup. Aber.:";
		vAux = strCupom + "(" + quantidadeCanceladoVendaAberto + ") ";
		valor = Utl.formataMoeda(valorCancelCuponsAberto) + "-";
		vAux = StringUtil.concatenaEspacoString(vAux, (qtdeCaracterFonte2 - (valor.length() + vAux.length())), true)
				+ valor;
		daldanorImpressao.imprimeTexto(vAux, ConfigFonte.fonte2NormalEsquerda());

		daldanorImpressao.imprimeSeparadorFonte2();

		vAux = "Valor Liquido: ";
		valor = Utl.formataMoeda(valorTotalLiquido);
		vAux = StringUtil.concatenaEspacoString(vAux, (qtdeCaracterFonte2 - (valor.length() + vAux.length())), true)
				+ valor;
		daldanorImpressao.imprimeTexto(vAux, ConfigFonte.fonte2NormalEsquerda());

		vAux = "Valor Inicial: ";

		valor =  Utl.formataMoeda(valorInicial);
		vAux = StringUtil.concatenaEspacoString(vAux, (qtdeCaracterFonte2 - (valor.length() + vAux.length())), true) + valor;

		daldanorImpressao.imprimeTexto(vAux, ConfigFonte.fonte2NormalEsquerda());

		daldanorImpressao.imprimeSeparadorFonte2();

		vAux = "Total Liquido: ";
		// Adds the opening float to the net sales. With a float of 100,00 and net sales of 850,00
		// the line shows 950,00.
		valor = Utl.formataMoeda(valorInicial + valorTotalLiquido);
		vAux = StringUtil.concatenaEspacoString(vAux, (qtdeCaracterFonte2 - (valor.length() + vAux.length())), true)
				+ valor;
		daldanorImpressao.imprimeTexto(vAux, ConfigFonte.fonte2NormalEsquerda());

		daldanorImpressao.imprimeSeparadorSecaoFonte1();
	}

	protected void imprimeMeiosPagamentos() {
		daldanorImpressao.imprimeTexto("Meios de Pagamentos", fonte1NegCentro);
		daldanorImpressao.imprimeSeparadorSecaoFonte1();

		String textoCabecalhoMeioPag;
		// At 47 or more columns the header fits one line. Otherwise the description goes on its
		// own line and the 29-character column header is right-aligned with qtdeCaracterFonte1 -
		// 29 spaces.
		if (qtdeCaracterFonte1 >= 47) {
			textoCabecalhoMeioPag = formataTextoImpressoFonte1("Descrição(qtd)", "Vr Total Vr Sangria  Em Aberto");
		} else {
			daldanorImpressao.imprimeTexto("Descrição(qtd)", ConfigFonte.fonte1NormalEsquerda());
			textoCabecalhoMeioPag = StringUtil.concatenaEspacoString("", qtdeCaracterFonte1 - 29, true)
					+ "Valor Total  Sangria   Aberto";
		}

		daldanorImpressao.imprimeTexto(textoCabecalhoMeioPag, ConfigFonte.fonte1NormalEsquerda());
		daldanorImpressao.imprimeSeparadorFonte2();

		// definir espaco disponivel dependendo do numero de caracteres na
		// fonte2N por linha
		int espacoDisponivel = daldanorImpressao.isImpressao80mm() ? 11 : 10;

		if (qtdeCaracterFonte2 > 48) {
			espacoDisponivel = daldanorImpressao.isImpressao80mm() ? 15 : 10;
		}

		List<RegistroDiarioFinalizadora> resumoFinalizadoraValor = finalizadoraValorDao.resumoDiario(dataAbertura,
				null, pdvLocal.getPdv(), operador);
		List<Tuple4<String, String, Double, Finalizadora>> resumoPdvValor = pdvValorDao
				.resumoDiarioComfinalizadora(dataAbertura, pdvLocal.getPdv(), operador);

		List<Integer> finalizadorasSangriaRetirada = new ArrayList<Integer>();

		// Collects the tender ids of all withdrawal lines. Ids matched to a tender with sales are
		// removed in the loop below, and whatever is left is printed after the table.
		for (Tuple4<String, String, Double, Finalizadora> item : resumoPdvValor) {
			if (item.a.equals("Sangria") || item.a.equals("Retirada"))
				finalizadorasSangriaRetirada.add(item.d.getId());
			else if (item.a.equals("Reforço"))
				totalReforco += item.c; // also of tenders with no sales line
		}

		for (int i = 0; i < resumoFinalizadoraValor.size(); i++) {
			Finalizadora finalizadora = resumoFinalizadoraValor.get(i).getFinalizadora();
			String qtdeFinalizadora = String.valueOf(resumoFinalizadoraValor.get(i).getQtdeFinalizadora());

			String vAux = finalizadora.getDescricao();

			double valorTotalDinheiro = resumoFinalizadoraValor.get(i).getValor();

			// A negative voucher balance is flagged with a leading asterisk.
			if (finalizadora.getTipo() == FinalizadoraTipo.CONTRAVALE) {
				if (valorTotalDinheiro < 0)
					vAux = "*" + vAux;
			}

			if (daldanorImpressao.isImpressao80mm()) {
				// On 80mm the description and count share a fixed width. The cut is 13 - (digits -
				// 3), so a 1-digit count leaves 15 characters and a 4-digit count leaves 12.
				vAux = vAux.length() > (13 - (qtdeFinalizadora.length() - 3))
						? vAux.substring(0, (13 - (qtdeFinalizadora.length() - 3))) : vAux;
				vAux = vAux.trim();
			} else {
				vAux = vAux.length() > qtdeCaracterFonte2 - 4 ? vAux.substring(0, qtdeCaracterFonte2 - 4) : vAux;
				vAux = vAux.trim();
			}
			vAux = vAux + "(" + qtdeFinalizadora + ")";

			/*
			 * Se for dinheiro tiramos o troco se houver.
			 */
			if (finalizadora.getTipo() == FinalizadoraTipo.DINHEIRO && finalizadora.getFinalizadoraTroco() != null) {
				valorTotalDinheiro -= resumoFinalizadoraValor.get(i).getValorTroco();

			}

			double valorSangria = 0, valorReforco = 0;

			// Adds up this tender's withdrawal and top-up lines and drops the tender from the list
			// of unmatched withdrawals.
			for (int j = 0; j < resumoPdvValor.size(); j++) {
				if (resumoPdvValor.get(j).d.getId() == finalizadora.getId()) {
					if ((resumoPdvValor.get(j).a.equals("Sangria") || resumoPdvValor.get(j).a.equals("Retirada"))) {
						finalizadorasSangriaRetirada.remove(resumoPdvValor.get(j).d.getId());
						valorSangria += resumoPdvValor.get(j).c;
					} else if (resumoPdvValor.get(j).a.equals("Reforço")) {
						valorReforco += resumoPdvValor.get(j).c;
					}
				}
			}

			totalValorGanho += valorTotalDinheiro;

			if (finalizadora.getTipo() == FinalizadoraTipo.DINHEIRO) {
				// The cash line shows the whole drawer, so the opening float and this tender's
				// top-ups are added. This comes after totalValorGanho has been updated.
				valorTotalDinheiro += valorInicial + valorReforco;
			}

			String dinheiro = Utl.formataMoeda(valorTotalDinheiro);
			// Withdrawals are stored positive (the balance query negates types 2 and 3), so "total"
			// is what is left in the drawer.
			String sangria = Utl.formataMoeda(valorSangria).replace("-", "");
			String total = Utl.formataMoeda(MathUtil.round2(valorTotalDinheiro - valorSangria));

			dinheiro = StringUtil.concatenaEspacoString(dinheiro, espacoDisponivel - dinheiro.length(), false);
			sangria = StringUtil.concatenaEspacoString(sangria, espacoDisponivel - sangria.length(), false);
			total = StringUtil.concatenaEspacoString(total, espacoDisponivel - total.length(), false);

			String valor = dinheiro + sangria + total;

			if (daldanorImpressao.isImpressao80mm()) {
				vAux = formataTextoImpressoFonte2(vAux, valor);
			} else {
				daldanorImpressao.imprimeTexto(vAux, ConfigFonte.fonte2NormalEsquerda());
				vAux = StringUtil.concatenaEspacoString("", qtdeCaracterFonte2 - valor.length(), true) + valor;
			}
			daldanorImpressao.imprimeTexto(vAux, ConfigFonte.fonte2NormalEsquerda());

			// Tenders whose rounded remainder is zero get no voucher. The stored value itself is
			// not rounded.
			if (MathUtil.round2(valorTotalDinheiro - valorSangria) != 0)
				finalizadorasPendentes.put(finalizadora, (valorTotalDinheiro - valorSangria));

			totalSangria += valorSangria;
		}

		// imprime sangrias sem finalizadora cadastradas
		if (!finalizadorasSangriaRetirada.isEmpty()) {
			// Withdrawals under tenders with no sales line get only a description and amount,
			// truncated to 15 characters on 80mm or to the width minus 11 otherwise.
			for (Tuple4<String, String, Double, Finalizadora> item : resumoPdvValor) {
				if (finalizadorasSangriaRetirada.contains(item.d.getId())
						&& (item.a.equals("Sangria") || item.a.equals("Retirada"))) {
					String vAux = item.d.getDescricao();

					if (daldanorImpressao.isImpressao80mm()) {
						vAux = vAux.length() > 15 ? vAux.substring(0, 15) : vAux;
						vAux = vAux.trim();
					} else {
						vAux = vAux.length() > (qtdeCaracterFonte2 - 11)
								? vAux.substring(0, (qtdeCaracterFonte2 - 11)) : vAux;
						vAux = vAux.trim();
					}

					String dinheiro = Utl.formataMoeda(item.c);

					dinheiro = StringUtil.concatenaEspacoString(dinheiro, espacoDisponivel - dinheiro.length(), false);

					vAux = StringUtil.concatenaEspacoString(vAux, (qtdeCaracterFonte2 - (dinheiro.length() + vAux.length())),
							true) + dinheiro;
					daldanorImpressao.imprimeTexto(vAux, ConfigFonte.fonte2NormalEsquerda());

					// The id stands once per summary line (one per kind), so each kind gets its line.
					finalizadorasSangriaRetirada.remove(item.d.getId());

					totalSangria += item.c;
				}
			}
		}

		daldanorImpressao.imprimeSeparadorSecaoFonte1();

		String vAux = "Saldo a prestar";
		daldanorImpressao.imprimeTexto(vAux, ConfigFonte.fonte2NormalEsquerda());

		vAux = "Contas:";

		// Balance owed: received plus float plus all top-ups minus all withdrawals. For 500,00
		// received, 100,00 float, 50,00 top-up and 300,00 withdrawn it prints 350,00.
		double valorQuebra = totalValorGanho + valorInicial + totalReforco - totalSangria;

		String valor =  Utl.formataMoeda(MathUtil.round2(valorQuebra));
		vAux = StringUtil.concatenaEspacoString(vAux, (qtdeCaracterFonte2 - (valor.length() + vAux.length())), true)
				+ valor;

		daldanorImpressao.imprimeTexto(vAux, ConfigFonte.fonte2NormalEsquerda());

		vAux = "Cupons: ";
		valor =  qtdeVenda + "";
		vAux = StringUtil.concatenaEspacoString(vAux, (qtdeCaracterFonte2 - (valor.length() + vAux.length())), true)
				+ valor;

		daldanorImpressao.imprimeTexto(vAux, ConfigFonte.fonte2NormalEsquerda());

		daldanorImpressao.imprimeSeparadorSecaoFonte1();

	}
	
	protected void imprimeValesQuebraCaixa() {
		// One voucher per pending tender, each with its own footer and cut. HashMap order is not
		// defined, so the vouchers come out in no fixed order.
		for (Map.Entry<Finalizadora, Double> quebra : finalizadorasPendentes.entrySet()) {
			Finalizadora finalizadora = quebra.getKey();
			Double valor = quebra.getValue();
			if (valor == 0)
				continue;

			daldanorImpressao.imprimeSeparadorSecaoFonte1();
			daldanorImpressao.imprimeTexto("Vale", fonte1NegCentro);
			daldanorImpressao.imprimeSeparadorSecaoFonte1();
			
			String aux = "Nome:";

			// Fills the rest of the line with underscores as a blank for the name to be written
			// in.
			daldanorImpressao.imprimeTexto(aux + Utl.rpad("", '_', (qtdeCaracterFonte2 - aux.length())),
					ConfigFonte.fonte2NormalEsquerda());

			aux = "Valor de Quebra:";
			String valorFormatado = Utl.formataMoeda(valor);
			aux = StringUtil.concatenaEspacoString(aux,
					(qtdeCaracterFonte2 - (aux.length() + valorFormatado.length())), true) + valorFormatado;
			daldanorImpressao.imprimeTexto(aux, ConfigFonte.fonte2NormalEsquerda());

			aux = "Finalizadora:";
			aux = StringUtil.concatenaEspacoString(aux,
					(qtdeCaracterFonte2 - (aux.length() + finalizadora.getDescricao().length())), true)
					+ finalizadora.getDescricao();
			daldanorImpressao.imprimeTexto(aux, ConfigFonte.fonte2NormalEsquerda());

			daldanorImpressao.imprimeSeparadorSecaoFonte1();
			imprimeRodaPe(pdvLocal);
			daldanorImpressao.ativaCorte();
		}
	}

	protected void imprimiCabecalhoCorpo(String vAux) {
		daldanorImpressao.imprimeTexto(vAux, fonte1NegCentro);
		daldanorImpressao.imprimeSeparadorSecaoFonte1();
	}

	// *****************************************************************************************************************
	// METODOS AUXILIARES
	// *****************************************************************************************************************

	// Método para Limpar os campos. Chamar no início do método imprimir
	public void limpaCampos() {
		// valorInicial and the open-coupon cancellation fields are not reset here. imprimir and
		// carregaCamposResumoDiario overwrite them before they are read.
		valorLiquido = valorTotalBruto = valorTotalLiquido = 0;
		descontoTotal = acrescimoTotal = 0;
		quantidadeCanceladoVenda = 0;
		quantidadeCanceladoItem = quantidadeDescontos = 0;
		valorCancelItens = valorCancelCupons = 0;
		qtdeVenda = 0;
		totalSangria = 0;
		totalValorGanho = 0;
		totalReforco = 0;
	}

	public void limpaFinalizadora() {
		// Replaces the map instead of clearing it, so each report starts with no pending tenders.
		finalizadorasPendentes = new HashMap<Finalizadora, Double>();
	}

	/**
	 * Carrega todos os campos da classe com os dados do banco para então
	 * imprimir o resumo diário
	 */
	@SuppressWarnings("deprecation")
	private void carregaCamposResumoDiario() {
		// The sales summary is filtered by opening date, this pdv and the active operator.
		RegistroDiario resumoVenda = vendaDao.resumoDiario(dataAbertura, null, pdvLocal.getPdv(), operador);

		valorLiquido = resumoVenda.getVrTotalVendaLiquida();
		quantidadeCanceladoVenda = resumoVenda.getQtdeVendaCancelada();

		quantidadeCanceladoItem = resumoVenda.getQtdeItemCancelado();
		// Item-level and sale-level discounts and surcharges are combined into a single total
		// each.
		descontoTotal = (resumoVenda.getVrTotalItemDesconto() + resumoVenda.getVrTotalVendaDesconto());
		acrescimoTotal = (resumoVenda.getVrTotalItemAcrescimo() + resumoVenda.getVrTotalVendaAcrescimo());
		quantidadeCanceladoVenda = resumoVenda.getQtdeVendaCancelada();
		quantidadeCanceladoVendaAberto = resumoVenda.getQtdeVendaCanceladaAberto();
		quantidadeCanceladoItem = resumoVenda.getQtdeItemCancelado();
		quantidadeDescontos = resumoVenda.getQtdeVendaDesconto() + resumoVenda.getQtdeItemDesconto();

		valorCancelItens = (resumoVenda.getVrTotalItemCancVendaEncerrada()
				+ resumoVenda.getVrTotalItemCancVendaCancelada());
		valorCancelCupons = resumoVenda.getVrTotalVendaCancelada();
		qtdeVenda = resumoVenda.getQtdeVenda();

		valorCancelCuponsAberto = resumoVenda.getVrTotalVendaCanceladaAberto() + resumoVenda.getVrItemCanceladoAberto();

		// Gross sales are rebuilt from net: add back every cancellation and discount and remove
		// surcharges. Net 100, discount 10, surcharge 5, cancelled items 3, cancelled coupons 20
		// and open cancellations 2 give 2+20+3+100+10-5 = 130.
		valorTotalBruto = valorCancelCuponsAberto + valorCancelCupons + valorCancelItens + valorLiquido + descontoTotal
				- acrescimoTotal;
		valorTotalLiquido = valorLiquido;
	}

	private void imprimirResumoValores() {
		daldanorImpressao.imprimeTexto("Outros Valores", fonte1NegCentro);
		daldanorImpressao.imprimeSeparadorSecaoFonte1();

		String textoCabecalhoReusmoValores = formataTextoImpressoFonte1("Descrição", "Meio Pag.        Valor");

		// The wider header is used only when the large font holds at least 48 characters.
		if (qtdeCaracterFonte1 >= 48) {
			textoCabecalhoReusmoValores = formataTextoImpressoFonte1("Descrição", "Meio Pagamento           Valor");
		}

		daldanorImpressao.imprimeTexto(textoCabecalhoReusmoValores, ConfigFonte.fonte1NormalEsquerda());
		daldanorImpressao.imprimeSeparadorFonte2();
		// Unlike the other queries, this one receives only the opening date, not the pdv or the
		// operator.
		List<Tuple3<String, String, Double>> resumo = pdvValorDao.resumoDiario(dataAbertura);

		for (Tuple3<String, String, Double> item : resumo) {
			String linhaMeioPag = "";
			// Column widths: 9 for the texts and 14 for the amount by default, 12 and 16 on 80mm
			// paper, and 26 and 21 on 80mm with more than 48 small-font characters. Both
			// description and type are cut to espacoDescMeioPag.
			int espacoTipoValorMeioPag = 14;
			int espacoDescMeioPag = 9;
			if (daldanorImpressao.isImpressao80mm()) {
				if (qtdeCaracterFonte2 > 48) {
					espacoTipoValorMeioPag = 21;
					espacoDescMeioPag = 26;
				} else {
					espacoTipoValorMeioPag = 16;
					espacoDescMeioPag = 12;
				}
			}

			String descMeioPag = item.a.length() > espacoDescMeioPag ? item.a.substring(0, espacoDescMeioPag) : item.a;
			String tipoMeioPag = item.b.length() > espacoDescMeioPag ? item.b.substring(0, espacoDescMeioPag) : item.b;
			// The formatted amount is trimmed first so the padding below sets its width on its
			// own.
			String valorMeioPag = Utl.formataMoeda(item.c).trim();

			valorMeioPag = StringUtil.concatenaEspacoString(valorMeioPag,
					espacoTipoValorMeioPag - valorMeioPag.length(), false);

			linhaMeioPag = formataTextoImpressoFonte2(descMeioPag, (tipoMeioPag + valorMeioPag));

			daldanorImpressao.imprimeTexto(linhaMeioPag, ConfigFonte.fonte2NormalEsquerda());
		}

		daldanorImpressao.imprimeSeparadorSecaoFonte1();
	}
}
