/*
 * Validates and sets up a store-credit payment plan for one tender entry (FinalizadoraValor) of a
 * sale, and builds its installment schedule. verificaPlano is the entry point. It checks that the
 * tender does not use up money needed for an unpaid down payment, looks up the plans cached for
 * the store and the tender's finalizadora, and asks the operator for a plan, an installment count
 * and a down payment through the cart controller. It then generates the installments, choosing
 * between a fixed table, a single free date, simple interest, PRICE or SAC, with due dates from
 * geraVencimentos and per-period rates from taxaJurosPlano. The results are written back onto the
 * tender, and the plan-code document it adds is what buscaPlanoVenda later reads to find the
 * sale's plan.
 */
package daldanor.service;

import daldanor.common.persistance.Dao;
import daldanor.common.tuples.Tuple2;
import daldanor.common.utils.DateUtils;
import daldanor.common.utils.MathUtil;
import daldanor.common.utils.Utils;
import daldanor.common.utils.Utl;
import daldanor.controller.BaseController;
import daldanor.controller.CarrinhoController;
import daldanor.daos.PlanoCrediarioDao;
import daldanor.entidades.Bandeira;
import daldanor.entidades.FinalizadoraDocTipo;
import daldanor.entidades.FinalizadoraTipo;
import daldanor.entidades.FinalizadoraValor;
import daldanor.entidades.FinalizadoraValorDoc;
import daldanor.entidades.FinalizadoraValorParcela;
import daldanor.entidades.Mercadoria;
import daldanor.entidades.MercadoriaSecaoGrupoSubgrupo;
import daldanor.entidades.PlanoCrediario;
import daldanor.entidades.PlanoCrediarioParcela;
import daldanor.entidades.TipoAmortizacao;
import daldanor.entidades.TipoDado;
import daldanor.entidades.TipoJuros;
import daldanor.entidades.TipoVencimento;
import daldanor.entidades.VendaItem;
import daldanor.pdv.EntradaDado;
import daldanor.pdv.PdvDaldanor;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class PlanoCrediarioService {

	/**
	 * Created lazily on the first getInstance call; the controller and DAO are resolved once in
	 * the constructor and shared by every later call.
	 */
	private static PlanoCrediarioService instance;

	/**
	 * Cart controller used for every operator prompt, confirmation and error message; when it
	 * returns null or false, the current flow aborts.
	 */
	private CarrinhoController controller;

	/**
	 * Gives the per-store cache that maps a finalizadora id to its list of plans; a null list
	 * means the tender has no plans.
	 */
	private PlanoCrediarioDao planoCrediarioDao;

	public static PlanoCrediarioService getInstance() {
		if (instance == null) {
			instance = new PlanoCrediarioService();
		}
		return instance;
	}

	private PlanoCrediarioService() {
		controller = BaseController.getCarrinhoController();
		planoCrediarioDao = Dao.getDao(PlanoCrediarioDao.class);
	}

	/**
	 * Finds the plan already attached to another non-cancelled tender of the same sale. It reads
	 * that tender's plan-code document and matches it against the plans cached for the store and
	 * that tender's finalizadora. Returns null when nothing matches, which verificaPlano needs
	 * before it accepts a new plan.
	 */
	private Tuple2<FinalizadoraValor, PlanoCrediario> buscaPlanoVenda(FinalizadoraValor fv) {
		for (FinalizadoraValor f : fv.getVenda().getFinalizadoras()) {
			// Skipping fv itself keeps a tender from being reported as the sale's existing plan.
			if (f == fv || f.isCancelado()) {
				continue;
			}
			Integer planoCodigo = f.getDocumentoInteger(FinalizadoraDocTipo.PLANO_CREDIARIO_CODIGO);
			if (planoCodigo == null) {
				continue;
			}
			// Plans are cached per store, so the current PDV's store id keys the lookup.
			int lojaId = PdvDaldanor.get().getPdv().getLoja().getId().intValue();
			List<PlanoCrediario> planos = (List) planoCrediarioDao.getCacheFinalizadoras(lojaId)
				.get(f.getFinalizadora().getId());
			if (planos == null) {
				continue;
			}
			for (PlanoCrediario plano : planos) {
				if (plano.getCodigo() == planoCodigo) {
					return new Tuple2<>(f, plano);
				}
			}
		}
		return null;
	}

	/**
	 * Only cash, debit card and PIX count toward paying a down payment.
	 */
	private boolean finalizPermitidaEntrada(FinalizadoraValor fv) {
		return Utils.in(fv.getFinalizadora().getTipo(),
			new Object[]{FinalizadoraTipo.DINHEIRO, FinalizadoraTipo.CARTAO_DEBITO, FinalizadoraTipo.PIX});
	}

	/**
	 * Adds fv's value, when its type qualifies, to the value of each non-cancelled qualifying
	 * tender of the sale; the total is the down payment already covered.
	 */
	private double getValorEntradaPago(FinalizadoraValor fv) {
		double valor = 0;
		if (finalizPermitidaEntrada(fv)) {
			valor += fv.getValor();
		}
		for (FinalizadoraValor f : fv.getVenda().getFinalizadoras()) {
			if (!f.isCancelado() && finalizPermitidaEntrada(f)) {
				valor += f.getValor();
			}
		}
		return valor;
	}

	/**
	 * A fixed down payment takes precedence, and the percentage is used only when the fixed value
	 * is zero. With porDentro, the given value is what remains after the down payment, so it is
	 * grossed up first: 900 at 10% becomes 900 / 0.9 = 1000, giving 100, the same as 10% of 1000
	 * without porDentro.
	 */
	private double calculaValorEntrada(PlanoCrediario pc, double valor, boolean porDentro) {
		double valorEntrada = pc.getValorEntrada();
		if (valorEntrada == 0 && pc.getPercentualEntrada() > 0) {
			if (porDentro) {
				valor = valor / (1.0 - (pc.getPercentualEntrada() / 100));
			}
			valorEntrada = MathUtil.round2(valor * pc.getPercentualEntrada() / 100);
		}
		return valorEntrada;
	}

	/**
	 * Returns true when adding fv would leave no room in the sale for the existing plan's unpaid
	 * down payment. The plan tender's value minus its interest is only the financed part, so the
	 * down payment is recomputed with porDentro. Example: down payment 100, nothing paid, sale
	 * remaining 150, fv 80: 150 - 100 - 80 = -30 is below -0.02, so it returns true.
	 */
	private boolean mataEntrada(Tuple2<FinalizadoraValor, PlanoCrediario> planoVenda, FinalizadoraValor fv) {
		if (planoVenda != null) {
			double valor = resolveValorPlano(planoVenda.b, planoVenda.a, true);
			double valorEntrada = calculaValorEntrada(planoVenda.b, valor, true);
			if (valorEntrada > 0) {
				double entradaPago = getValorEntradaPago(fv);
				double saldo = MathUtil.round2(valorEntrada - entradaPago);
				// The 0.02 margins here and below absorb cent rounding.
				if (saldo > 0.02) {
					double saldoVenda = MathUtil.round2(fv.getVenda().getValorRestante() - saldo - fv.getValor());
					if (saldoVenda < -0.02) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Returns the first and last installment values for the plan summary. For simple interest and
	 * PRICE, all installments are equal, so the second value is 0, which montaDescricaoPlano reads
	 * as no range. Fixed tables and SAC build the full schedule, whose installments can differ.
	 */
	private Tuple2<Double, Double> calculaParcelasMinMax(PlanoCrediario pc, int qtdeParcelas, double valor) {
		if (pc.getTipoVencimento() == TipoVencimento.PARCELAS_FIXADAS) {
			List<FinalizadoraValorParcela> parcelas = geraParcelasFixadas(pc, qtdeParcelas, valor);
			double vpa = parcelas.get(0).getValor();
			double vpb = parcelas.get(parcelas.size() - 1).getValor();
			return new Tuple2<Double, Double>(vpa, vpb);
		}
		if (pc.getTipoJuros() == TipoJuros.SIMPLES) {
			double vp = calculaValorParcelaSimples(pc, qtdeParcelas, valor);
			return new Tuple2<Double, Double>(vp, 0.0);
		}
		if (pc.getTipoAmortizacao() == TipoAmortizacao.PRICE) {
			double vp = calculaValorParcelaPrice(pc, qtdeParcelas, valor);
			return new Tuple2<Double, Double>(vp, 0.0);
		}
		List<FinalizadoraValorParcela> parcelas = geraParcelasJurosCompostosSac(pc, qtdeParcelas, valor);
		double vpa = parcelas.get(0).getValor();
		double vpb = parcelas.get(parcelas.size() - 1).getValor();
		return new Tuple2<Double, Double>(vpa, vpb);
	}

	/**
	 * Returns null for free-date plans, which have no fixed count. Otherwise the label is the down
	 * payment (when there is one), a plus sign, the count X the first installment, and a dash with
	 * the last installment when it differs. The down payment is computed on the full value, and
	 * only the rest is spread over the installments.
	 */
	private String montaDescricaoPlano(PlanoCrediario pc, double valor, int qtdeParcelas) {
		if (pc.getTipoVencimento() == TipoVencimento.DATA_LIVRE) {
			return null;
		}
		double valorEntrada = calculaValorEntrada(pc, valor, false);
		Tuple2<Double, Double> pMinMax = calculaParcelasMinMax(pc, qtdeParcelas, valor - valorEntrada);
		String parc = "";
		if (valorEntrada > 0) {
			parc += MathUtil.formataValorMonetario(valorEntrada) + " + ";
		}
		parc += qtdeParcelas + " X " + MathUtil.formataValorMonetario(pMinMax.a);
		if (pMinMax.b > 0) {
			parc += " - " + MathUtil.formataValorMonetario(pMinMax.b);
		}
		return parc;
	}

	/**
	 * With several plans, only those whose value for this tender is positive and within the plan's
	 * minimum and maximum are offered; a maximum of 0 means no limit. lista and planosLista are
	 * filled in step, so the chosen index maps back to its plan. A summary is shown only for plans
	 * with a fixed installment count.
	 */
	private PlanoCrediario selecionaPlano(List<PlanoCrediario> planos, FinalizadoraValor fv) {
		if (planos.size() > 1) {
			List<Tuple2<Integer, String>> lista = new ArrayList<>(planos.size());
			List<PlanoCrediario> planosLista = new ArrayList<>(planos.size());
			for (PlanoCrediario p : planos) {
				double valor = resolveValorPlano(p, fv, false);
				if (!(valor > 0 && valor >= p.getValorMin() && (p.getValorMax() == 0 || valor <= p.getValorMax()))) {
					continue;
				}
				String parc;
				if (p.getParcelasMin() == p.getParcelasMax()) {
					parc = montaDescricaoPlano(p, valor, p.getParcelasMin());
				} else {
					parc = null;
				}
				lista.add(new Tuple2<>(p.getCodigo(), p.getCodigo() + " - " + p.getDescricao() +
					(parc != null ? ": " + parc : "")));
				planosLista.add(p);
			}
			if (lista.size() == 0) {
				controller.msgErro("Valor mínimo / máximo do(s) plano(s) não atingido");
				return null;
			}
			Integer idx = controller.solicitaOpcaoIndex("Selecione um plano", lista);
			if (idx == null) {
				return null;
			}
			return planosLista.get(idx);
		}
		// A single plan is used without a choice list; verificaPlano checks its range afterwards.
		// A zero value means no sale item matched the plan's sections, or the tender itself is
		// zero.
		PlanoCrediario pc = planos.get(0);
		double valor = resolveValorPlano(pc, fv, false);
		if (valor == 0) {
			controller.msgErro("Não encontrada mercadoria para ativar o plano");
			return null;
		}
		// The operator confirms the summary only when the count is fixed and the plan adds
		// interest or is limited to sections, the cases where the amount differs from the plain
		// tender.
		if (pc.getParcelasMin() == pc.getParcelasMax() && (pc.getTaxa() > 0 || !pc.getSecoes().isEmpty())) {
			String parc = montaDescricaoPlano(pc, valor, pc.getParcelasMin());
			if (!controller.confirma("Confirma: " + parc)) {
				return null;
			}
		}
		return pc;
	}

	/**
	 * Shows a message and returns false whenever the tender must not be accepted as entered.
	 * Returns true for a tender that has no plans, or once the plan is fully applied to fv.
	 */
	public boolean verificaPlano(FinalizadoraValor fv) {
		Tuple2<FinalizadoraValor, PlanoCrediario> planoVenda = buscaPlanoVenda(fv);
		// The down payment check runs before the plan lookup, so it applies to every tender, not
		// only credit-plan ones.
		if (mataEntrada(planoVenda, fv)) {
			controller.msgErro("A finalizadora informada deixa entrada sem saldo");
			return false;
		}

		int lojaId = PdvDaldanor.get().getPdv().getLoja().getId().intValue();
		List<PlanoCrediario> planos = (List) planoCrediarioDao.getCacheFinalizadoras(lojaId)
			.get(fv.getFinalizadora().getId());
		// No plans for this finalizadora: an ordinary tender, nothing to configure.
		if (planos == null) {
			return true;
		}
		if (planoVenda != null) {
			controller.msgErro("Já existe um plano de pagamento adicionado na compra");
			return false;
		}

		PlanoCrediario pc = selecionaPlano(planos, fv);
		if (pc == null) {
			return false;
		}
		// The range is re-checked here because the single-plan path of selecionaPlano does not
		// test it.
		double valor = resolveValorPlano(pc, fv, false);
		if (valor < pc.getValorMin()) {
			controller.msgErro("Valor mínimo para este plano é: " + Utl.formataMoeda(pc.getValorMin()));
			return false;
		}
		if (pc.getValorMax() > 0 && valor > pc.getValorMax()) {
			controller.msgErro("Valor máximo para este plano é: " + Utl.formataMoeda(pc.getValorMax()));
			return false;
		}
		// With section filters, the plan covers only the matching items, so the financed value can
		// be lower than the tender value; fv is later set to this value plus interest.
		if (valor < fv.getValor()) {
			controller.mensagem("Valor permitido para o plano: " + Utl.formataMoeda(valor));
		}

		int qtdeParcelas;
		// Free-date plans always produce a single installment, and plans with a fixed count skip
		// the prompt.
		if (pc.getTipoVencimento() != TipoVencimento.DATA_LIVRE) {
			if (pc.getParcelasMax() > pc.getParcelasMin()) {
				qtdeParcelas = solicitaQtdeParcelas(pc, fv);
				// 0 means the operator cancelled the choice.
				if (qtdeParcelas == 0) {
					return false;
				}
				if (qtdeParcelas > pc.getParcelasMax()) {
					controller.msgErro("Plano aceita no máximo " + pc.getParcelasMax() + " parcelas");
					return false;
				}
				if (qtdeParcelas < pc.getParcelasMin()) {
					controller.msgErro("Plano aceita no mínimo " + pc.getParcelasMin() + " parcelas");
					return false;
				}
			} else {
				qtdeParcelas = pc.getParcelasMax();
			}
		} else {
			qtdeParcelas = 1;
		}

		// The operator may raise the suggested down payment but not lower it, and it must stay
		// below the sale's remaining value; cancelling the prompt keeps the suggestion. The down
		// payment is then taken off the financed value, so 1000 with 100 down leaves 900 to
		// spread.
		double valorEntrada = calculaValorEntrada(pc, valor, false);
		if (valorEntrada > 0) {
			Double novoValorEntrada = controller.solicitaMoeda("Valor Entrada", valorEntrada);
			if (novoValorEntrada != null) {
				if (novoValorEntrada < valorEntrada) {
					controller.msgErro("Valor da entrada deve ser maior ou igual a " +
						Utl.formataMoeda(valorEntrada));
					return false;
				}
				if (novoValorEntrada >= fv.getVenda().getValorRestante()) {
					controller.msgErro("Valor da entrada deve ser menor que valor restante da venda");
					return false;
				}
				valorEntrada = novoValorEntrada;
			}
			valor = valor - valorEntrada;
			controller.mensagem("Valor Parcelado: " + Utl.formataMoeda(valor));
		}

		// Only the free-date path returns null, when the operator aborts or the date is not
		// allowed for the plan.
		List<FinalizadoraValorParcela> parcelas = geraParcelas(pc, qtdeParcelas, valor);
		if (parcelas == null) {
			return false;
		}

		// The tender's value becomes the financed amount plus total interest, so any down payment
		// is no longer part of fv and must come from other tenders, which mataEntrada then checks.
		double juros = 0.0;
		for (FinalizadoraValorParcela p : parcelas) {
			juros += p.getJuros();
		}
		fv.setJurosAtrasado(juros);
		fv.setValor(MathUtil.round2(valor + juros));
		// When the plan lists card brands, the BINs of all of them are collected into fv as the
		// allowed BINs.
		if (!pc.getBandeiras().isEmpty()) {
			List<String> bins = new ArrayList<>();
			for (Bandeira band : pc.getBandeiras()) {
				bins.addAll(band.getBins());
			}
			fv.setBinsPermitidos(bins);
		}
		fv.setParcelas(parcelas);
		// The plan-code document is what buscaPlanoVenda reads to detect this plan on later
		// tenders of the sale.
		adicionaDocParcela(fv, qtdeParcelas);
		adicionaDocPlanoCodigo(fv, pc.getCodigo());
		return true;
	}

	/**
	 * Sums the net value of non-cancelled sale items whose merchandise matches any of the plan's
	 * section filters. The most specific non-zero level of a filter decides the match: a subgroup
	 * needs section, group and subgroup equal, a group needs section and group, otherwise the
	 * section alone. The break stops an item from being counted twice when several filters match
	 * it. Returns 0 when the plan has no filters.
	 */
	private double valorMecadoriasPlano(PlanoCrediario pc, FinalizadoraValor fv) {
		double valor = 0;
		if (!pc.getSecoes().isEmpty()) {
			for (VendaItem vi : fv.getVenda().getItens()) {
				if (vi.isCancelado()) {
					continue;
				}
				Mercadoria merc = vi.getMercadoria();
				int secao = merc.getSecaoCodigo();
				int grupo = merc.getGrupoCodigo();
				int subGrupo = merc.getSubgrupoCodigo();
				for (MercadoriaSecaoGrupoSubgrupo ms : pc.getSecoes()) {
					boolean achou;
					if (ms.getCodigoSubgrupo() > 0) {
						achou = ms.getCodigoSecao() == secao && ms.getCodigoGrupo() == grupo &&
							ms.getCodigoSubgrupo() == subGrupo;
					} else if (ms.getCodigoGrupo() > 0) {
						achou = ms.getCodigoSecao() == secao && ms.getCodigoGrupo() == grupo;
					} else {
						achou = ms.getCodigoSecao() == secao;
					}
					if (achou) {
						valor += vi.getValorLiquido();
						break;
					}
				}
			}
		}
		return valor;
	}

	/**
	 * Section-limited plans are capped at the matching items' value: items worth 300 and a tender
	 * of 500 give 300, and no interest is removed on that path. Other plans use the tender value.
	 * With removeJuros, the interest of the tender's current installments is taken off, which
	 * recovers the financed amount of a tender already set up by verificaPlano.
	 */
	private double resolveValorPlano(PlanoCrediario pc, FinalizadoraValor fv, boolean removeJuros) {
		if (!pc.getSecoes().isEmpty()) {
			double valorMercadorias = valorMecadoriasPlano(pc, fv);
			return valorMercadorias < fv.getValor() ? valorMercadorias : fv.getValor();
		}
		if (removeJuros) {
			return MathUtil.round2(fv.getValor() - jurosTotal(fv));
		} else {
			return fv.getValor();
		}
	}

	private double jurosTotal(FinalizadoraValor fv) {
		double ret = 0;
		for (FinalizadoraValorParcela parc : fv.getParcelas()) {
			ret += parc.getJuros();
		}
		return ret;
	}

	/**
	 * Offers each count from the minimum to the maximum with its summary and returns the chosen
	 * count, or 0 on cancel; verificaPlano still checks the answer against the limits.
	 */
	private int solicitaQtdeParcelas(PlanoCrediario pc, FinalizadoraValor fv) {
		int min = pc.getParcelasMin();
		int max = pc.getParcelasMax();
		List<Tuple2<Integer, String>> lista = new ArrayList<>();
		double valor = resolveValorPlano(pc, fv, false);
		for (int p = min; p <= max; p++) {
			String parc = montaDescricaoPlano(pc, valor, p);
			lista.add(new Tuple2<>(p, parc));
		}
		Integer parcelas = controller.solicitaOpcao("Número de parcelas", lista);
		if (parcelas == null) {
			return 0;
		}
		return parcelas;
	}

	private void adicionaDocParcela(FinalizadoraValor fv, int parcelas) {
		FinalizadoraValorDoc fdv = new FinalizadoraValorDoc();
		fdv.setFinalizadoraValor(fv);
		fdv.setDocTipo(FinalizadoraDocTipo.PARCELAS);
		fdv.setValor(String.valueOf(parcelas));
		fv.getDocumentos().add(fdv);
	}

	private void adicionaDocPlanoCodigo(FinalizadoraValor fv, int codigo) {
		FinalizadoraValorDoc fdv = new FinalizadoraValorDoc();
		fdv.setFinalizadoraValor(fv);
		fdv.setDocTipo(FinalizadoraDocTipo.PLANO_CREDIARIO_CODIGO);
		fdv.setValor(String.valueOf(codigo));
		fv.getDocumentos().add(fdv);
	}

	/**
	 * Order matters: the due-date type is tested first, so fixed-table and free-date plans ignore
	 * interest type and amortization, and compound interest without PRICE falls through to SAC.
	 */
	private List<FinalizadoraValorParcela> geraParcelas(PlanoCrediario pc, int qtdeParcelas, double valor) {
		if (pc.getTipoVencimento() == TipoVencimento.PARCELAS_FIXADAS) {
			return geraParcelasFixadas(pc, qtdeParcelas, valor);
		}
		if (pc.getTipoVencimento() == TipoVencimento.DATA_LIVRE) {
			return geraParcelasDataLivre(pc, valor);
		}
		if (pc.getTipoJuros() == TipoJuros.SIMPLES) {
			return geraParcelasJurosSimples(pc, qtdeParcelas, valor);
		}
		if (pc.getTipoAmortizacao() == TipoAmortizacao.PRICE) {
			return geraParcelasJurosCompostosPrice(pc, qtdeParcelas, valor);
		}
		return geraParcelasJurosCompostosSac(pc, qtdeParcelas, valor);
	}

	/**
	 * Returns qtdeParcelas due dates from the plan's first-due-date rule. For DIA_FIXO, the
	 * configured day in the current month moves one month ahead when it is not after today. It
	 * moves one more month when fewer than getDiasAntesMesSubsequente days remain. Example: today
	 * the 25th, day 5, minimum 15: next month's 5th is 10 or 11 days away, so the first due date
	 * becomes the 5th of the month after. Types without a case keep today.
	 */
	private List<Date> geraVencimentos(PlanoCrediario pc, int qtdeParcelas) {
		Date hoje = DateUtils.today();
		Date dataPri = hoje;
		switch (pc.getTipoVencimento()) {
			case DIA_FIXO:
				Calendar cal = Calendar.getInstance();
				DateUtils.trunc(cal);
				cal.set(Calendar.DAY_OF_MONTH, pc.getDiaVencimento());
				dataPri = cal.getTime();
				if (dataPri.compareTo(hoje) <= 0) {
					dataPri = DateUtils.addMonths(dataPri, 1);
				}
				int diasAte = DateUtils.daysInterval(hoje, dataPri);
				if (diasAte < pc.getDiasAntesMesSubsequente()) {
					dataPri = DateUtils.addMonths(dataPri, 1);
				}
				break;
			case DIAS_ATE_PRIMEIRA_PARCELA:
				dataPri = DateUtils.addDays(hoje, pc.getDiasAtePrimeiraParcela());
				break;
			case DATA_PRIMEIRA_PARCELA:
				dataPri = pc.getDataPrimeiraParcela();
				break;
			case DIA_ATUAL:
				if (pc.isDiaFixo()) {
					dataPri = DateUtils.addMonths(hoje, 1);
				} else {
					dataPri = DateUtils.addDays(hoje, pc.getDiasEntreParcelas());
				}
				break;
		}
		List<Date> ret = new ArrayList<>(qtdeParcelas);
		// Later dates step from the first one: by whole months for monthly plans, otherwise by p
		// times getDiasEntreParcelas days.
		for (int p = 0; p < qtdeParcelas; p++) {
			if (p == 0) {
				ret.add(dataPri);
			} else if (pc.isDiaFixo() || pc.getTipoVencimento() == TipoVencimento.DIA_FIXO) {
				Date vencimento = DateUtils.addMonths(dataPri, p);
				ret.add(vencimento);
			} else {
				int diasAdicionar = p * pc.getDiasEntreParcelas();
				Date vencimento = DateUtils.addDays(dataPri, diasAdicionar);
				ret.add(vencimento);
			}
		}
		return ret;
	}

	/**
	 * Splits the value into equal rounded shares and applies each configured installment's own
	 * rate to that share. Due dates come from the installment's fixed date, or from today plus its
	 * day count. Installment numbers with no matching table entry produce no installment. The last
	 * installment absorbs the rounding remainder: 100 in 3 gives 33.33 each, and the last becomes
	 * 33.34.
	 */
	private List<FinalizadoraValorParcela> geraParcelasFixadas(PlanoCrediario pc, int qtdeParcelas, double valor) {
		double valorParcela = MathUtil.round2(valor / qtdeParcelas);
		double totalJuros = 0.0;
		List<FinalizadoraValorParcela> ret = new ArrayList<>(qtdeParcelas);
		for (int p = 1; p <= qtdeParcelas; p++) {
			for (PlanoCrediarioParcela pcp : pc.getParcelas()) {
				if (p != pcp.getParcela()) {
					continue;
				}
				FinalizadoraValorParcela parc = new FinalizadoraValorParcela();
				parc.setParcela(p);
				if (pcp.getDataVencimento() != null) {
					parc.setDataVencimento(pcp.getDataVencimento());
				} else {
					parc.setDataVencimento(DateUtils.addDays(DateUtils.today(), pcp.getDiasAteParcela()));
				}
				double juros = MathUtil.round2(valorParcela * pcp.getTaxa() / 100);
				parc.setJuros(juros);
				totalJuros += juros;
				ret.add(parc);
				break;
			}
		}
		double saldo = valor + totalJuros;
		for (FinalizadoraValorParcela fvp : ret) {
			double valorParc = valorParcela + fvp.getJuros();
			fvp.setValor(valorParc);
			saldo -= valorParc;
		}
		if (saldo != 0) {
			FinalizadoraValorParcela p = ret.get(ret.size() - 1);
			p.setValor(p.getValor() + saldo);
		}
		return ret;
	}

	/**
	 * Produces one installment on a date the operator types. With several rate tiers, the operator
	 * first picks an interval and the date must fall inside it; the loop repeats until the date is
	 * valid, or Esc returns null. The first tier whose day limit reaches the date sets the rate,
	 * so the result depends on the tiers' order: a date 20 days away with tiers of 15 and 30 days
	 * uses the 30-day rate. A single tier with interest asks the operator to confirm the amount.
	 */
	private List<FinalizadoraValorParcela> geraParcelasDataLivre(PlanoCrediario pc, double valor) {
		List<PlanoCrediarioParcela> parcelas = pc.getParcelas();
		Date hoje = DateUtils.today();
		Tuple2<Date, Date> opcao = null;
		if (parcelas.size() > 1) {
			opcao = selecionaDataLivre(pc, valor);
			if (opcao == null) {
				return null;
			}
		}
		Date vencimento;
		while (true) {
			EntradaDado.Dado data = controller.solicitaDado("Vencimento:", TipoDado.DATA, (String) null);
			if (data.isEsc()) {
				return null;
			}
			vencimento = data.asDate();
			if (vencimento.before(hoje)) {
				controller.msgErro("Data digitada antes que hoje");
			} else if (opcao == null || !vencimento.before(opcao.a) && !vencimento.after(opcao.b)) {
				break;
			} else {
				controller.msgErro("Digite uma data entre " + DateUtils.dateToStr(opcao.a) +
					" e " + DateUtils.dateToStr(opcao.b));
			}
		}
		int dias = DateUtils.daysInterval(hoje, vencimento);
		for (PlanoCrediarioParcela pcp : parcelas) {
			if (pcp.getDiasAteParcela() >= dias) {
				List<FinalizadoraValorParcela> ret = new ArrayList<>(1);
				FinalizadoraValorParcela p = new FinalizadoraValorParcela();
				ret.add(p);
				p.setDataVencimento(vencimento);
				p.setParcela(1);
				double juros = MathUtil.round2(valor * pcp.getTaxa() / 100);
				p.setValor(valor + juros);
				p.setJuros(juros);
				if (parcelas.size() == 1 && juros > 0) {
					if (!controller.confirma("Confirme valor a pagar: " + MathUtil.formataValorMonetario(p.getValor()))) {
						return null;
					}
				}
				return ret;
			}
		}
		controller.msgErro("Data digitada não liberada para o plano");
		return null;
	}

	/**
	 * Turns the tiers into consecutive date ranges starting today. Each range ends at today plus
	 * the tier's days, and the next range starts the day after, so tiers of 30 and 60 days give
	 * today to +30 and +31 to +60. Each option shows its range, rate and total with interest.
	 * Out-of-range choices are asked again, and cancel returns null.
	 */
	private Tuple2<Date, Date> selecionaDataLivre(PlanoCrediario pc, double valor) {
		List<PlanoCrediarioParcela> parcelas = pc.getParcelas();
		List<Tuple2<Integer, String>> lista = new ArrayList<>(parcelas.size());
		List<Tuple2<Date, Date>> datas = new ArrayList<>(parcelas.size());
		int p = 1;
		Date hoje = DateUtils.today();
		Date inicio = hoje;
		for (PlanoCrediarioParcela pcp : parcelas) {
			Date fim = DateUtils.addDays(hoje, pcp.getDiasAteParcela());
			double juros = MathUtil.round2(valor * pcp.getTaxa() / 100);
			double parc = valor + juros;
			String desc = p + ": " +
				DateUtils.dateToStr(inicio) + " a " +
				DateUtils.dateToStr(fim) +
				" Taxa: " + Utl.formataMoeda(pcp.getTaxa()) + "%" +
				" Valor: " + Utl.formataMoeda(parc);
			lista.add(new Tuple2<>(p, desc));
			datas.add(new Tuple2<>(inicio, fim));
			p++;
			inicio = DateUtils.addDays(fim, 1L);
		}

		while (true) {
			Integer opcao = controller.solicitaOpcao("Selecione um intervalo", lista);
			if (opcao == null) {
				return null;
			}
			if (opcao < 1 || opcao > lista.size()) {
				controller.msgErro("Selecione uma opção entre 1 e " + lista.size());
				continue;
			}
			return datas.get(opcao - 1);
		}
	}

	/**
	 * Simple interest: every installment carries valor times the per-period rate, since (valor /
	 * n) * taxa * n equals valor * taxa. For example, 300 in 3 at 2% gives interest 6 and value
	 * 106 each, 18 in total. With pro rata, the first installment uses the rate for the actual
	 * days until its due date.
	 */
	private List<FinalizadoraValorParcela> geraParcelasJurosSimples(PlanoCrediario pc, int qtdeParcelas, double valor) {
		List<FinalizadoraValorParcela> ret = new ArrayList<>(qtdeParcelas);
		double taxaJuros = taxaJurosPlano(pc);
		double part = 1.0 / qtdeParcelas;
		int parcela = 1;
		double totalJuros = 0;
		double totalJurosP = 0;
		double totalValorP = 0;
		for (Date vencimento : geraVencimentos(pc, qtdeParcelas)) {
			double taxa;
			if (parcela == 1 && pc.isProRata()) {
				int dias = DateUtils.daysInterval(DateUtils.today(), vencimento);
				taxa = converteTaxaMensalPlano(pc, dias);
			} else {
				taxa = taxaJuros;
			}
			double jurosParcela = (valor * part) * taxa * qtdeParcelas;
			totalJuros += jurosParcela;
			jurosParcela = MathUtil.round2(jurosParcela);
			totalJurosP += jurosParcela;
			double valorParcela = MathUtil.round2((valor * part) + jurosParcela);
			totalValorP += valorParcela;
			FinalizadoraValorParcela p = new FinalizadoraValorParcela();
			p.setParcela(parcela);
			p.setDataVencimento(vencimento);
			p.setJuros(jurosParcela);
			p.setValor(valorParcela);
			ret.add(p);
			parcela++;
		}
		// The cents lost when rounding each interest are added to the last installment's interest.
		// The gap between the expected total and the sum of the rounded values is added to its
		// value.
		double ajusteJuros = MathUtil.round2(totalJuros - totalJurosP);
		if (ajusteJuros != 0) {
			FinalizadoraValorParcela p = ret.get(qtdeParcelas - 1);
			p.setJuros(p.getJuros() + ajusteJuros);
		}
		double ajusteParcela = MathUtil.round2(valor + totalJurosP + ajusteJuros - totalValorP);
		if (ajusteParcela != 0) {
			FinalizadoraValorParcela p = ret.get(qtdeParcelas - 1);
			p.setValor(p.getValor() + ajusteParcela);
		}
		return ret;
	}

	/**
	 * Fixed PRICE payment P * i * (1+i)^n / ((1+i)^n - 1), used only for the summary: 1000 in 3 at
	 * 2% gives 346.75. A zero rate falls back to an equal split.
	 */
	private double calculaValorParcelaPrice(PlanoCrediario pc, int qtdeParcelas, double valor) {
		double taxaJuros = taxaJurosPlano(pc);
		if (taxaJuros == 0) {
			return MathUtil.round2(valor / qtdeParcelas);
		}
		return MathUtil.round2((valor * (Math.pow(1 + taxaJuros, qtdeParcelas) * taxaJuros)) /
			(Math.pow(1 + taxaJuros, qtdeParcelas) - 1));
	}

	/**
	 * Same per-installment value as geraParcelasJurosSimples without pro rata, valor / n + valor *
	 * i: 300 in 3 at 2% gives 106.
	 */
	private double calculaValorParcelaSimples(PlanoCrediario pc, int qtdeParcelas, double valor) {
		double taxaJuros = taxaJurosPlano(pc);
		return MathUtil.round2((valor * (1 + (qtdeParcelas * taxaJuros))) / qtdeParcelas);
	}

	/**
	 * PRICE - parcelas de valor fixo com juros compostos
	 */
	private List<FinalizadoraValorParcela> geraParcelasJurosCompostosPrice(PlanoCrediario pc, int qtdeParcelas, double valor) {
		// With pro rata, the principal is rescaled by the first period's actual-day rate, divided
		// when that rate is below the regular rate and multiplied otherwise, before the annuity
		// formula fixes the payment. Each installment stores that payment and, as interest, its
		// excess over the equal share of the original value. The interest summed by verificaPlano
		// is therefore the total paid minus the financed value, within rounding.
		double valorParcelaSimples = MathUtil.round2(valor / qtdeParcelas);
		List<Date> vencimentos = geraVencimentos(pc, qtdeParcelas);
		if (pc.isProRata()) {
			int dias = DateUtils.daysInterval(DateUtils.today(), vencimentos.get(0));
			double taxa = converteTaxaMensalPlano(pc, dias);
			if (taxa < taxaJurosPlano(pc)) {
				valor = valor / (1.0 + taxa);
			} else {
				valor = valor * (1.0 + taxa);
			}
		}
		List<FinalizadoraValorParcela> ret = new ArrayList<>(qtdeParcelas);
		double taxaJuros = taxaJurosPlano(pc);
		// valor * i / (1 - (1+i)^-n) is the same annuity payment as in calculaValorParcelaPrice.
		double valorParcela = taxaJuros == 0 ? MathUtil.round2(valor / qtdeParcelas) :
			MathUtil.round2(valor * taxaJuros / (1.0 - (Math.pow(1.0 + taxaJuros, -qtdeParcelas))));
		double saldoDevedor = valor;
		double jurosParcelaEquivalente = valorParcela - valorParcelaSimples;
		int parcela = 1;
		for (Date vencimento : vencimentos) {
			FinalizadoraValorParcela p = new FinalizadoraValorParcela();
			p.setParcela(parcela);
			p.setDataVencimento(vencimento);
			double juros = MathUtil.round2(saldoDevedor * taxaJuros);
			double amortizacao = valorParcela - juros;
			saldoDevedor -= amortizacao;
			p.setValor(valorParcela);
			p.setJuros(jurosParcelaEquivalente);
			ret.add(p);
			parcela++;
		}
		return ret;
	}

	/**
	 * SAC: a constant amortization of valor / n plus interest on the balance before that
	 * installment, so values fall over time: 300 in 3 at 2% gives 106, 104 and 102. Only the first
	 * installment can use a pro rata rate. Values and interest are rounded per installment, with
	 * no final adjustment.
	 */
	private List<FinalizadoraValorParcela> geraParcelasJurosCompostosSac(PlanoCrediario pc, int qtdeParcelas, double valor) {
		List<FinalizadoraValorParcela> ret = new ArrayList<>(qtdeParcelas);
		double taxaJuros = taxaJurosPlano(pc);
		double saldoDevedor = valor;
		double amortizacao = valor / qtdeParcelas;
		int parcela = 1;
		for (Date vencimento : geraVencimentos(pc, qtdeParcelas)) {
			FinalizadoraValorParcela p = new FinalizadoraValorParcela();
			p.setParcela(parcela);
			p.setDataVencimento(vencimento);
			double taxa;
			if (parcela == 1 && pc.isProRata()) {
				taxa = converteTaxaMensalPlano(pc, DateUtils.daysInterval(DateUtils.today(), vencimento));
			} else {
				taxa = taxaJuros;
			}
			double juros = saldoDevedor * taxa;
			saldoDevedor -= amortizacao;
			double valorParcela = MathUtil.round2(amortizacao + juros);
			p.setValor(valorParcela);
			p.setJuros(MathUtil.round2(juros));
			ret.add(p);
			parcela++;
		}
		return ret;
	}

	/**
	 * Returns the rate per installment period as a fraction. Monthly plans use the monthly
	 * percentage directly; others convert it to getDiasEntreParcelas days, linearly for simple
	 * interest and by compounding otherwise. For example, 3% over 15 days gives 1.5% simple or
	 * about 1.489% compound.
	 */
	private double taxaJurosPlano(PlanoCrediario pc) {
		if (pc.isDiaFixo() || pc.getTipoVencimento() == TipoVencimento.DIA_FIXO) {
			return pc.getTaxa() / 100;
		}
		int dias = pc.getDiasEntreParcelas();
		double taxa = pc.getTaxa() / 100;
		if (pc.getTipoJuros() == TipoJuros.SIMPLES) {
			return converteTaxaMensalSimples(taxa, dias);
		} else {
			return converteTaxaMensalComposta(taxa, dias);
		}
	}

	/**
	 * Converte a taxa mensal para o período de dias
	 */
	private double converteTaxaMensalComposta(double taxaMensal, int dias) {
		// A month counts as 30 days: 60 days at 2% gives 1.02^2 - 1 = 4.04%.
		return Math.pow(1 + taxaMensal, dias / 30.0) - 1;
	}

	private double converteTaxaMensalSimples(double taxaMensal, int dias) {
		// Linear proration on a 30-day month: 2% over 45 days gives 3%.
		return taxaMensal / 30.0 * dias;
	}

	/**
	 * Converts the plan's monthly percentage to any day count; used for the pro rata first period.
	 */
	private double converteTaxaMensalPlano(PlanoCrediario pc, int dias) {
		double taxa = pc.getTaxa() / 100;
		if (pc.getTipoJuros() == TipoJuros.SIMPLES) {
			return converteTaxaMensalSimples(taxa, dias);
		} else {
			return converteTaxaMensalComposta(taxa, dias);
		}
	}

}
