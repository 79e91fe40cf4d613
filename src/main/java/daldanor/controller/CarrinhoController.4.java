package daldanor.controller;
import daldanor.common.log.DaldanorLogger;
import daldanor.common.persistance.Dao;
import daldanor.common.utils.DateUtils;
import daldanor.common.utils.MathUtil;
import daldanor.common.utils.StringUtil;
import daldanor.common.utils.TiposUtl;
import daldanor.common.utils.Utils;
import daldanor.common.utils.Utl;
import daldanor.daos.VendaItemCompValorDao;
import daldanor.daos.VendaItemDao;
import daldanor.dispositivos.DaldanorLeitor;
import daldanor.entidades.CodigoGS1;
import daldanor.entidades.Configs;
import daldanor.entidades.CsosnIcms;
import daldanor.entidades.CstIcms;
import daldanor.entidades.FinalizadoraValor;
import daldanor.entidades.LogSincronizacaoTipo;
import daldanor.entidades.Loja;
import daldanor.entidades.Mercadoria;
import daldanor.entidades.MercadoriaTribIcms;
import daldanor.entidades.Operacao;
import daldanor.entidades.PdvLocal;
import daldanor.entidades.Pedido;
import daldanor.entidades.TipoCompVendaItem;
import daldanor.entidades.Usuario;
import daldanor.entidades.Venda;
import daldanor.entidades.VendaItem;
import daldanor.entidades.VendaItemCompValor;
import daldanor.entidades.VendaSATNFCe;
import daldanor.entidades.VendaSituacao;
import daldanor.pdv.Initializable;
import daldanor.pdv.Mensagem;
import daldanor.pdv.MsgErro;
import daldanor.pdv.impressao.Impressoes;
import daldanor.pdv.workflow.TipoEventoWorkFlow;
import daldanor.pdv.workflow.WorkFlowSelfService;
import daldanor.service.ConfigService;
import daldanor.service.VendaService;
import daldanor.tela.ComponenteSistema;
import daldanor.vasilhame.VasilhameService;
import java.util.Date;
import java.util.Objects;

public class CarrinhoController extends BaseController implements Initializable {
	
	protected Venda vendaAtual;
	private Loja loja;
	private Pedido pedido;

	private boolean cancelamentoPorInatividade;

	private PdvLocal pdvLocal;
	private VendaItemDao vendaItemDao;
	private VasilhameService vasilhameService;
	private VendaService vendaService;

	private double configValorMaximoItem;
	private double configValorMaximoCupom;
	private double configValorMinimoCupom;
	private int configNumeroMaximoDeItensNoCupom;
	private boolean configVendedorObrigatorio;
	private double configPesoMaximo;

	private boolean vendaPodeSerCancelada(Venda venda) {
		if (venda == null) {
			msgErro("Venda não encontrada para cancelamento.");
			return false;
		}

		if (venda.getSituacao() == VendaSituacao.CANCELADA) {
			msgErro("Venda já está cancelada");
			// An already cancelled sale still fires the after-cancellation event and clears the
			// current sale, so the screen leaves that sale.
			notificaEvento(TipoEventoWorkFlow.CANCELAMENTO_VENDA_APOS, vendaAtual);
			limpaCamposVendaAtual();
			return false;
		}

		if (venda.getSituacao() == VendaSituacao.FECHADA) {
			int tempoCancelamento = ConfigService.getInstance().asInt(Configs.FIS_TEMPO_LIMITE_CANCELAMENTO);
			VendaSATNFCe vndSatNfce = venda.getVendaSATNFCe(VendaSituacao.FECHADA);
			if (tempoCancelamento > 0) {
				// Only applies to a closed sale and only when the configured limit is positive;
				// zero or less disables the time check. Minutes are counted from the fiscal
				// document's emission time to now.
				if (DateUtils.minutsInterval(vndSatNfce.getDataHoraEmissaoCFe(), new Date()) > tempoCancelamento) {
					msgErro("Excedido o tempo limite de cancelamento da venda");
					return false;
				}
			}
		}

		return true;
	}

	private void reimprimeViasCancTef() {
		// Cancellation receipts are reprinted only when cancelling for inactivity or while the PDV
		// is blocked; otherwise this returns with nothing printed or sent.
		if (!cancelamentoPorInatividade && !pdvDaldanor.isPdvBloqueado()) {
			return;
		}

		boolean enviaServidor = false;
		for (FinalizadoraValor valor : vendaAtual.getFinalizadoras()) {
			if (!valor.getViasCancTef().isEmpty()) {
				if (imprimeApenasViaCliente) {
					Impressoes.getInstance().reimpressaoTEF(valor.getViaCancelamento1());
				} else {
					for (String vias : valor.getViasCancTef()) {
						Impressoes.getInstance().reimpressaoTEF(vias);
					}
				}
				if (!enviaServidor) {
					enviaServidor = true;
				}
			}
		}

		// The sale is sent to the server once, and only if at least one payment had cancellation
		// receipts.
		if (enviaServidor) {
			vendaService.enviarVendaServidor(vendaAtual, LogSincronizacaoTipo.SINC_VENDA_SERVIDOR);
		}
	}

	private boolean cancelaVendaTef(boolean cupomFiscalCancelado) {
		if (vendaAtual != null && vendaAtual.temFinalizadoraCartao() && temFinalizadoraSemLiberacaoTef()) {
			// Without a fiscal cancellation, the TEF is cancelled only after the operator
			// confirms.
			if (cupomFiscalCancelado || confirma("Cancelamento fiscal não ocorrido, deseja mesmo assim cancelar o tef?")) {
				boolean voltarCoo = false;
				try {
					// With no COO, the cancelled COO is set just for the TEF cancellation; the
					// finally block puts it back to zero whether cancelaTEF succeeds or throws.
					if (vendaAtual.getCoo() == 0) {
						vendaAtual.setCoo(vendaAtual.getCooCancelado());
						voltarCoo = true;
					}
					cancelaTEF(vendaAtual);
					return true;
				} catch (Exception e) {
					String msg = !StringUtil.nullOrEmpty(e.getMessage()) ? "\n" + e.getMessage() : "";
					msgErro("Erro no cancelamento do TEF " + msg);
					DaldanorLogger.error(e);
				} finally {
					if (voltarCoo) {
						vendaAtual.setCoo(0);
						voltarCoo = false;
					}
				}
			}
		}
		return false;
	}

	private boolean temRegistroEnvioSefaz() {
		// Verifica se algum registro SAT/NFC-e da venda já foi ou está para ser enviado
		for (VendaSATNFCe vendaSATNFCe : vendaAtual.getSatNFCe()) {
			// Any of these states means the SAT/NFC-e record is closed, queued, or in a
			// contingency flow, so the sale already has fiscal traffic.
			if (Utils.in(vendaSATNFCe.getSituacao(),
					VendaSituacao.FECHADA,
					VendaSituacao.AGUARDANDO_ENVIO,
					VendaSituacao.AGUARDANDO_CANCELAMENTO,
					VendaSituacao.ENVIADA_CONTINGENCIA,
					VendaSituacao.CANCELADA_CONTIGENCIA,
					VendaSituacao.INUTILIZADA_CONTIGENCIA,
					VendaSituacao.ENVIADA_CONTINGENCIA_CANC,
					VendaSituacao.AGUARDANDO_CANC_INUT)) {
				return true;
			}
		}
		return false;
	}

	private void aplicaDescontoVenda(Usuario autorizador, double desconto, double percentual) {
		percentual = MathUtil.round2(percentual);
		// Com desconto e percentual informados, vale o percentual
		desconto = desconto > 0 && percentual > 0 ? 0 : desconto;
		opPermitida(Operacao.DESCONTO_TOTAL, autorizador);
		if (desconto < 0) {
			msgErro("O desconto não pode ser menor que zero!");
			return;
		}
		// Example: items net 250.00 at 10% gives a discount of 25.00, rounded to two places.
		double valorDesc =  desconto > 0 ? desconto : MathUtil.round2(vendaAtual.getValorLiquidoItens() * percentual / 100);
		// The discount may not exceed the amount that can still be spread over the sale, minus
		// what has already been paid.
		double descontoPermitido = vendaService.valorVendaPermitidoRateio(vendaAtual) - vendaAtual.getValorPago();
		if (valorDesc > descontoPermitido) {
			msgErro("Valor do desconto não pode ser maior que: " + Utl.formataMoeda(descontoPermitido));
			return;
		}

		if (!configService.asBoolean(Configs.PER_DESCONTO_PROMOCAO) && vendaAtual.temPromocao()) {
			msgErro("Proibido aplicar descontos em vendas com promoção!");
			return;
		} else if (vendaAtual.isMercadoriaOferta() && !configService.asBoolean(Configs.PER_DESCONTO_VENDA_COM_MERCADORIA_OFERTA)) {
			msgErro("Proibido aplicar descontos em vendas com uma ou mais mercadorias em oferta!");
			return;
		} else if (!configService.asBoolean(Configs.PER_BLOQ_SUB_ITEM_COM_DESC) && vendaAtual.temDescontosItens()) {
			msgErro("Desconto(s) não permitido no total em venda com item(s) que contém desconto(s)!");
			return;
		}
		// For a percentage, the computed value is what gets stored with the percentage.
		if (percentual > 0) {
			desconto = valorDesc;
		}
		vendaService.setVendaDesconto(vendaAtual, desconto, percentual, true, TipoCompVendaItem.DESCONTOSUBTOTAL);
	}

	private void aplicaAcrescimoVenda(Usuario autorizador, double acrescimo, double percentual) {
		// Zero for both clears any subtotal surcharge, with no permission check.
		if (acrescimo == 0 && percentual == 0) {
			vendaService.setVendaAcrescimo(vendaAtual, 0, 0, TipoCompVendaItem.ACRESCIMOSUBTOTAL);
		} else {
			// Com acréscimo e percentual informados, vale o percentual
			acrescimo = acrescimo > 0 && percentual > 0 ? 0 : acrescimo;
			opPermitida(Operacao.ACRESCIMO_TOTAL, autorizador);
			if (acrescimo < 0) {
				msgErro("O acréscimo não pode ser menor que zero!");
				return;
			}
			if (percentual > 0) {
				acrescimo = MathUtil.round2(vendaAtual.getValorLiquidoItens() * percentual / 100);
			}
			vendaService.setVendaAcrescimo(vendaAtual, acrescimo, percentual, TipoCompVendaItem.ACRESCIMOSUBTOTAL);
		}
		try {
			alteraVenda();
		} catch (Exception e) {
			vendaService.setVendaAcrescimo(vendaAtual, 0, 0, TipoCompVendaItem.ACRESCIMOSUBTOTAL);
			throw e;
		}
	}

	private void identificaCliente(String cpfCnpj) {
		opValida(Operacao.INDENTIFICA_CLIENTE);

		if (vendaAtual != null) {
			// An empty CPF/CNPJ on a sale that already has one keeps the old value unless the
			// operator confirms clearing it.
			if (!StringUtil.nullOrEmpty(vendaAtual.getCpfCnpj()) && cpfCnpj.isEmpty() && !confirma("Deseja limpar o CPF/CNPJ?")) {
				cpfCnpj = vendaAtual.getCpfCnpj();
			}
			vendaAtual.setCpfCnpj(cpfCnpj);
			alteraVenda();
		} else {
			// With no open sale, the document is kept in the PDV context for the next sale.
			pdvLocal.setCtxCpfCnpj(cpfCnpj);
			pdvLocal.setCtxUtilizaCpfCnpjNota(1);
		}

		tela.setTexto(ComponenteSistema.CPF_CNPJ_NOTA, cpfCnpj);
	}

	private boolean validaVendaAberta() {
		if (vendaAtual.getSituacao() != VendaSituacao.ABERTA) {
			msgErro("Não é possível alterar uma venda " + vendaAtual.getSituacao().toString());
			// Returns true when the sale is NOT open; callers treat true as a failure.
			return true;
		}
		return false;
	}

	private boolean validaVenda() {
		if (vendaAtual == null) {
			return false;
		}

		if (verificaPdv()) {
			return false;
		}

		if (validaVendaAberta()) {
			return false;
		}

		if (vendaAtual.getItens().isEmpty()) {
			msgErro("Venda sem item!");
			return false;
		}

		if (vendaAtual.getFinalizadoras().isEmpty()) {
			msgErro("Venda sem finalizadora!");
			return false;
		}

		if (vendaAtual.getValorRestante() > 0) {
			msgErro("Valor restante para finalizar a venda " + MathUtil.formataValorMonetario(vendaAtual.getValorRestante()));
			return false;
		}

		if (configValorMinimoCupom > 0 && vendaAtual.getValorLiquido() < configValorMinimoCupom) {
			msgErro("Valor mínimo da venda não atingido! " + MathUtil.formataValorMonetario(configValorMinimoCupom));
			return false;
		}

		return true;
	}

	private MsgErro insereItem(VendaItem item) {
		opValida(Operacao.REGISTRA_ITEM);

		// A limit of zero or less means no maximum item count.
		if (vendaAtual.getNumItensNaoCancelados() + 1 > configNumeroMaximoDeItensNoCupom && configNumeroMaximoDeItensNoCupom > 0) {
			return new MsgErro("Número máximo de itens atingido: " + configNumeroMaximoDeItensNoCupom);
		}

		// Registra item, mas antes verifica se está vindo de um pedido com comanda
		item.setPedidoComanda(pedido == null ? 0 : pedido.getCodigoAuxiliar());
		if (pedido != null && pedido.getOperador() != null) {
			// Usando pedido com comanda, o vendedor é o operador do pedido
			item.setVendedor(pedido.getOperador());
		} else {
			item.setVendedor(vendaAtual.getVendedor());
		}

		MsgErro erro = validaVendaItem(item, false);
		if (erro != null) {
			return erro;
		}

		// Item numbers start at 1 and follow the size of the list, so cancelled items still take
		// up numbers.
		item.setNumItem(vendaAtual.getItens().size() + 1);

		// Workflow. Registro do item
		if (!notificaEvento(TipoEventoWorkFlow.REGISTRO_ITEM_ANTES, item)) {
			return new MsgErro();
		}

		vendaItemDao.insert(item);

		// Aplica a comissão do vendedor ao item quando houver percentual
		Usuario vendedor = item.getVendedor() == null ? vendaAtual.getVendedor() : item.getVendedor();
		if (vendedor != null && vendedor.getComissao() > 0) {
			// Example: net 80.00 with 2.5% commission gives 2.00, rounded by the ABNT rule.
			double comissao = MathUtil.roundAbnt(item.getValorLiquidoTotal() * (vendedor.getComissao() / 100));
			aplicaComissaoItem(item, comissao, vendedor.getComissao());
		}

		// Garante que o item não seja adicionado em duplicidade aos itens da venda
		final VendaItem vItemAux = Utils.forAndFind(vendaAtual.getItens(), vItem -> vItem.getId().equals(item.getId()) ? vItem : null);
		if (vItemAux == null) {
			vendaAtual.getItens().add(item);
		}

		if (item.getLiberacoes().size() > 0) {
			liberacaoDao.persiteLiberacoes(item.getLiberacoes(), item.getId(), vendaAtual.getPdv().getId().intValue());
		}

		return null;
	}

	/** Altera item e, se for o último, atualiza na tela */
	public MsgErro alteraItem(VendaItem item) {

		MsgErro erro = validaVendaItem(item, true);
		if (erro != null) {
			return erro;
		}

		if (item.getVenda() == null) {
			item.setVenda(vendaAtual);
		}

		setTributosItem(item);
		vendaItemDao.update(item);

		if (item.getLiberacoes().size() > 0) {
			liberacaoDao.persiteLiberacoes(item.getLiberacoes(), item.getId(), vendaAtual.getPdv().getId().intValue());
		}

		// Only the last item is refreshed on screen.
		if (Objects.equals(item.getId(), vendaAtual.getUltimoItem().getId())) {
			tela.atualizaItem(item);
		}

		return null;
	}

	private MsgErro validaVendaItem(VendaItem item, boolean alterando) {

		Mercadoria mercadoria = item.getMercadoria();

		if (mercadoria == null) {
			return new MsgErro("A mercadoria deve ser informado!");
		}

		if (mercadoria != null && mercadoria.getUnidadeMedida() == null) {
			return new MsgErro("Unidade da mercadoria não configurada!");
		}

		// When editing, the item's value is already in the sale total, so only its surcharge is
		// added; a new item adds its full net value.
		double valorLiquidoVenda = vendaAtual.getValorLiquido() + (alterando ? item.getAcrescimo() : item.getValorLiquido());

		if (configValorMaximoCupom > 0 && valorLiquidoVenda > configValorMaximoCupom) {
			// Above 10000 the operator release does not help; the fiscal-limit message is returned
			// instead.
			if (!temLiberacaoOperador(Operacao.LIBERA_VALOR_MAXIMO_CUPOM, vendaAtual.getLiberacoes()) || valorLiquidoVenda > 10000) {
				return valorLiquidoVenda > 10000
						? new MsgErro("Valor Máximo Fiscal Atingido.")
						: new MsgErro(Mensagem.VALOR_MAXIMO_VENDA_ATINGIDO);
			}
		}

		if (item.getQtde() <= 0) {
			return new MsgErro("Quantidade deve ser maior que zero");
		}
		if (item.getQtde() > 100000) {
			return new MsgErro("Quantidade máxima do item atingida");
		}
		if (item.getDesconto() < 0) {
			return new MsgErro("O desconto deve ser maior ou igual a zero!");
		}

		if (item.getAcrescimo() < 0) {
			return new MsgErro("O acrescimo deve ser maior ou igual a zero!");
		}

		if (!mercadoria.isFracionada() && !mercadoria.isBalanca() && Utl.fracionado(item.getQtde())) {
			return new MsgErro("Mercadoria não aceita quantidade fracionada");
		}

		// Discounts may use up the item's total plus its surcharge, but not more.
		if (item.getTotaisDescontos() > (item.getValorTotal() + item.getAcrescimo())) {
			return new MsgErro("Valor desconto maior que valor do item");
		}

		if (item.getValorLiquido() < 0) {
			return new MsgErro("Valor líq deve ser maior ou igual a zero");
		}

		if (configVendedorObrigatorio && item.getVendedor() == null) {
			return new MsgErro("Obrigatório informar o vendedor");
		}

		// A zero net value needs an operator release on the item.
		if (item.getValorLiquido() == 0 && !temLiberacaoOperador(Operacao.LIBERA_VALOR_ZERO, item.getLiberacoes())) {
			return new MsgErro(Mensagem.VALOR_LIQUIDO_ZERO);
		}

		if (mercadoria.isBalanca()) {
			// The weight limit applies only to scale goods, and the release lets the item through.
			if (item.getQtde() > configPesoMaximo && !temLiberacaoOperador(Operacao.LIBERA_PROD_PES_FORA, item.getLiberacoes())) {
				return new MsgErro(Mensagem.PESO_MAXIMO_ATINGIDO);
			}
		}

		if (configValorMaximoItem > 0 && item.getValorTotal() > configValorMaximoItem) {
			if (!temLiberacaoOperador(Operacao.LIBERA_VALOR_MAXIMO_ITEM, item.getLiberacoes()) || item.getValorTotal() > 10000) {
				return valorLiquidoVenda > 10000
						? new MsgErro("Valor Máximo Fiscal Atingido.")
						: new MsgErro(Mensagem.VALOR_MAXIMO_ITEM_ATINGIDO);
			}
		}

		if (mercadoria.getMaximoItemCupom() > 0) {
			if (atingiuQtdeMaximaItemVenda(item)) {
				return new MsgErro("O item atingiu a quantidade máxima permitida no cupom");
			}
		}

		// Scale labels must pass the GS1 EAN check digit test.
		final boolean isEtiquetaBalanca = TiposUtl.isEtiquetaBalanca(item.getCodigoInformado());
		if (isEtiquetaBalanca) {
			if (!CodigoGS1.isEanValido(item.getCodigoInformado())) {
				return new MsgErro("Informe um EAN válido!");
			}
		}

		final MercadoriaTribIcms tribIcms = mercadoria.getTribEstadual(loja.getGrupoFiscalIcms());
		// A CEST that is present must have at least 7 characters.
		if (!StringUtil.nullOrEmpty(tribIcms.getCest()) && tribIcms.getCest().length() < 7) {
			return new MsgErro("CEST da mercadoria inválida!");
		}

		if (tribIcms.getCstIcms() == CstIcms.CST_ICMS_00) {
			if (tribIcms.getAliqIcms().doubleValue() == 0) {
				return new MsgErro("Alíquota ICMS obrigatória!");
			}
		}

		if (tribIcms.getCsosn() == CsosnIcms.CSOSN_ICMS_900) {
			if (StringUtil.nullOrEmpty(tribIcms.getCest())) {
				return new MsgErro("Informe um CEST!");
			}
		}

		return null;
	}

	private boolean validaVendaItemVasilhame(VendaItem item) {
		// A flow setting of 1 skips vessel handling for the item.
		boolean procVasilhameNoItem = configService.asInt(Configs.VAS_FLUXO_VASILHAME) != 1;

		final WorkFlowSelfService wf = obterWorkFlowSelfService();
		final DaldanorLeitor leitor = pdvDaldanor.getLeitor();
		boolean leitorBloqueado = false;
		try {
			// No self-service, suspende o controle e libera o leitor durante o processamento
			if (wf != null) {
				wf.desativaControleSelf();
				if (leitor != null && leitor.isBloqueado()) {
					leitorBloqueado = true;
					leitor.desbloqueiaLeitor();
				}
			}
			if (!procVasilhameNoItem || vasilhameService.processaVasilhame(item)) {
				return true;
			} else if (temLiberacaoOperador(Operacao.LIBERA_ITEM_SEM_VASILHAME, item.getLiberacoes())) {
				return true;
			} else {
				// Solicita autorização para registrar o item sem vasilhame
				final Usuario u = solicitaAutorizador(Operacao.LIBERA_ITEM_SEM_VASILHAME);
				return u != null;
			}
		} finally {
			if (wf != null) {
				wf.ativaControleSelf();
				if (leitor != null && leitorBloqueado) {
					leitorBloqueado = false;
					leitor.bloqueiaLeitor();
				}
			}
		}
	}

	private boolean atingiuQtdeMaximaItemVenda(VendaItem item) {
		double qtdeAcumulada = item.getQtde();
		for (VendaItem i : item.getVenda().getItens()) {
			// Adds up the same goods across items that are not cancelled, leaving out this item
			// itself, so an edited item is not counted twice.
			if (i.getMercadoria().getId().equals(item.getMercadoria().getId()) && !i.isCancelado() && !i.getId().equals(item.getId())) {
				qtdeAcumulada += i.getQtde();
			}
		}

		return qtdeAcumulada > item.getMercadoria().getMaximoItemCupom();
	}

	private void aplicaComissaoItem(VendaItem item, double comissao, double percentual) {
		item.setComissao(comissao, percentual, TipoCompVendaItem.COMISSAOVENDEDOR);
		try {
			if (item.getValores() == null) return;
			for (VendaItemCompValor valor : item.getValores()) {
				VendaItemCompValorDao vendaItemCompValorDao = Dao.getDaoMov(VendaItemCompValorDao.class);
				// Only the first commission value is saved: it is inserted when it has no id,
				// otherwise updated.
				if (valor.getTipoComplemento() == TipoCompVendaItem.COMISSAOVENDEDOR) {
					if (valor.getId() == null) {
						vendaItemCompValorDao.insert(valor);
					} else {
						vendaItemCompValorDao.update(valor);
					}
					break;
				}
			}
		} catch (Exception e) {
			throw e;
		}
	}

	private MsgErro aplicaDescontoItem(Usuario autorizador, VendaItem item, double desconto, double percentual) {
		final TipoCompVendaItem tipo = TipoCompVendaItem.DESCONTOITEM;

		opPermitida(Operacao.DESCONTO_ITEM, autorizador);

		item.setDesconto(desconto, percentual, tipo);
		try {
			final MsgErro erro = alteraItem(item);

			if (erro == null) {
				if (item.getValores() == null) return erro;
				for (VendaItemCompValor valor : item.getValores()) {
					final VendaItemCompValorDao vendaItemCompValorDao = Dao.getDaoMov(VendaItemCompValorDao.class);
					if (valor.getTipoComplemento() == TipoCompVendaItem.DESCONTOITEM) {
						if (valor.getId() == null) {
							vendaItemCompValorDao.insert(valor);
						} else {
							vendaItemCompValorDao.update(valor);
						}
						break;
					}
				}
			} else {
				item.setDesconto(0, 0, tipo);
			}
			return erro;
		} catch (Exception e) {
			item.setDesconto(0, 0, tipo);
			throw e;
		}
	}
}
