package daldanor.controller;
import daldanor.common.log.DaldanorLogger;
import daldanor.common.log.TagPdv;
import daldanor.common.persistance.Dao;
import daldanor.common.tuples.Tuple2;
import daldanor.common.utils.DateUtils;
import daldanor.common.utils.MathUtil;
import daldanor.common.utils.StringUtil;
import daldanor.common.utils.TiposUtl;
import daldanor.daos.LiberacaoDao;
import daldanor.daos.MercadoriaComposicaoPrecoDao;
import daldanor.daos.VendaItemElementoDao;
import daldanor.entidades.CodigoGS1;
import daldanor.entidades.Configs;
import daldanor.entidades.DispositivoEntrada;
import daldanor.entidades.EtiquetaTipo;
import daldanor.entidades.Liberacao;
import daldanor.entidades.Mercadoria;
import daldanor.entidades.MercadoriaComposicaoPreco;
import daldanor.entidades.MercadoriaPreco;
import daldanor.entidades.Operacao;
import daldanor.entidades.PdvLocal;
import daldanor.entidades.PdvStatus;
import daldanor.entidades.Pedido;
import daldanor.entidades.TipoControlePesoSelf;
import daldanor.entidades.TipoMercadoria;
import daldanor.entidades.Usuario;
import daldanor.entidades.Venda;
import daldanor.entidades.VendaItem;
import daldanor.entidades.VendaItemElemento;
import daldanor.entidades.VendaSituacao;
import daldanor.pdv.Initializable;
import daldanor.pdv.MsgErro;
import daldanor.pdv.workflow.TipoEventoWorkFlow;
import daldanor.promocao.PromocaoMassivaService;
import daldanor.promocao.PromocaoService;
import daldanor.tela.ComponenteSistema;
import daldanor.vasilhame.VasilhameService;
import java.util.Date;
import java.util.List;

public class CarrinhoController extends BaseController implements Initializable {

	protected Venda vendaAtual;
	private PdvLocal pdvLocal;
	private PromocaoService promocaoService;
	private PromocaoMassivaService promocaoMassivaService;
	private VasilhameService vasilhameService;
	private boolean configRevenderUltimoItem;

	private double qtdeInformada = 1D;
	// cache configs
	private int configQtdeDigitosBalanca;
	private int configGetiquetaTipoBalanca;
	private boolean configPermiteMercadoriaVencida;
	private boolean configRegistraCaixaEmUnidade;
	private boolean teclaBalanca;
	private Mercadoria mercadoriaAtual;
	private Mercadoria mercadoriaComposicaoAtual;
	private String mercadoriaCodigoComposicaoAtual;
	private Pedido pedido;
	// Indica o registro de um item filho (vasilhame); nesse caso não bloqueia
	// o registro enquanto aguarda peso
	private boolean registrandoFilho;

	private boolean aplicaMelhorValorTabelaPreco;

	private boolean registraItem(PacoteRegistraItem pacoteRegistroItem) {
		String codigo = pacoteRegistroItem.getCodigo();
		double qtde = pacoteRegistroItem.getQtde();
		double valorTotal = pacoteRegistroItem.getValorTotal();
		DispositivoEntrada dispositivo = pacoteRegistroItem.getDispositivo();
		List<VendaItemElemento> itensElementos = pacoteRegistroItem.getItensElementos();

		// Primeira validação da licença
		if (qtdeLicencaExcedida()) {
			return false;
		}

		verificaVendaAtiva();

		if (!valida24Horas()) {
			return false;
		}

		Liberacao liberacaoMultiplicacao = null;

		// The PDV waits for weight and blocks new items, except when a child (vasilhame) item is
		// being registered from within this method.
		if (!registrandoFilho && contemStatus(PdvStatus.AGUARDANDO_PESO)) {
			return false;
		}

		if (vendaAtual != null && !vendaAtual.getSituacao().equivalente(VendaSituacao.ABERTA)) {
			DaldanorLogger.error("Erro ao registrar item, situação venda - " + vendaAtual.getSituacao().getDescricao());
			return false;
		}

		if (!verificaStatus(PdvStatus.CAIXA_ABERTO) && !verificaStatus(PdvStatus.REGISTRANDO_ITEM)) {
			return false;
		}

		if (vendaAtual == null && atingiuValorBloqueioSangria()) {
			msgErro(configService.asString(Configs.GER_MSG_BLOQUEIO_SANGRIA));
			return false;
		}

		DaldanorLogger.logDebugger(TagPdv.REGISTRANDO_ITEM, "Codigo da mercadoria: " + codigo);

		if (StringUtil.nullOrEmpty(codigo)) {
			codigo = solicitaMercadoria();
			if (codigo == null) {
				return false;
			}
		}

		if (StringUtil.nullOrEmpty(codigo) && !configRevenderUltimoItem) {
			return false;
		}

		// An empty code at this point means the last item is resold with its code and quantity.
		// This needs the config and an open sale with at least one item.
		if (configRevenderUltimoItem && StringUtil.nullOrEmpty(codigo) && vendaAtual != null
				&& vendaAtual.getItens().size() > 0) {
			if (!confirma("Deseja revender o último item?")) {
				return false;
			}
			VendaItem ultimoItem = vendaAtual.getItens().get(vendaAtual.getItens().size() - 1);
			codigo = ultimoItem.getCodigoInformado();
			qtde = ultimoItem.getQtde();
		}

		DaldanorLogger.logDebugger(TagPdv.REGISTRANDO_ITEM, "busca da mercadoria, codigo " + codigo + " / "
				+ codigo.length());
		CodigoGS1 codigoGS1 = new CodigoGS1(codigo, configQtdeDigitosBalanca, configGetiquetaTipoBalanca);

		if (codigoGS1.getCodigo() == null) {
			msgErro("Código informado não é válido: " + codigo);
			return false;
		}

		// Leitura gsl1
		if (!configPermiteMercadoriaVencida) {
			// caso exista uma data de validade, é verificado se a data de validade e
			// menor que a data de hoje
			Date validade = codigoGS1.getDataValidade();
			if (validade != null && validade.before(DateUtils.today())) {
				msgErro("Mercadoria vencida, venda não permitida, validade: " + DateUtils.dateToStr(validade));
				return false;
			}

			// verifica também a data limite de consumo
			validade = codigoGS1.getDataLimite();
			if (validade != null && validade.before(DateUtils.today())) {
				msgErro("Mercadoria vencida, venda não permitida, validade: " + DateUtils.dateToStr(validade));
				return false;
			}
		}

		// codigo da mercadoria independente de ser ou não ser etiqueta gsl1
		codigo = codigoGS1.getCodigo();

		// Codes over 18 digits are rejected.
		if (codigo.length() > 18) {
			msgErro("Código da mercadoria não pode passar de 18 dígitos.");
			return false;
		}

		Mercadoria mercadoria = null;
		// A scale-label code is first looked up whole (the true flag). When it matches registered
		// goods, the embedded value and quantity are discarded and the code is treated as a plain
		// barcode.
		if (TiposUtl.isEtiquetaBalanca(codigoGS1.getCodigoInformado())) {
			mercadoria = operacoesController.buscaMercadoria(codigoGS1.getCodigoInformado(), true);
			if (mercadoria != null) {
				codigoGS1.setEtiquetaBalanca(false);
				codigoGS1.setValor(0);
				codigoGS1.setQtde(0);
			}
			if (mercadoria == null) {
				mercadoria = operacoesController.buscaMercadoria(codigoGS1.getCodigoInformado(), false);
			}
		}

		if (mercadoria == null) {
			mercadoria = operacoesController.buscaMercadoria(codigo);
			if (mercadoria == null) {
				msgErro("Mercadoria não cadastrada: " + codigo);
				notificaEvento(TipoEventoWorkFlow.ITEM_NAO_CADASTRADO, codigo);
				return false;
			}
		}

		mercadoriaAtual = mercadoria;
		String codigoInformado = codigoGS1.getCodigoInformado();
		double qtdeEmbalagem = 1D;
		// A box may be registered as its unit goods. The quantity is later multiplied by the pack
		// size, and the unit display price is total / (qtde × pack), e.g. 12.00 / (1 × 6) = 2.00.
		// Scale labels are excluded.
		if (configRegistraCaixaEmUnidade && mercadoria.getQtdeEmbalagem() > 1 && !codigoGS1.isEtiquetaBalanca()) {
			Mercadoria tmp = operacoesController.buscaMercadoriaEmUnidade(mercadoria.getCodigoIntegracao());
			if (tmp != null) {
				mercadoriaAtual = tmp;
				qtdeEmbalagem = mercadoria.getQtdeEmbalagem();
				codigoInformado = mercadoriaAtual.getCodigo();
			}
		}

		if (pdvDaldanor.isSelfCheckout()
				&& (mercadoria.getControlePesoSelf() == TipoControlePesoSelf.NAO_CONTROLA_NAO_BALANCA_SOLICITA_LIBERACAO)) {
			Usuario autorizador = solicitaAutorizador(Operacao.LIBERA_PESO_SELF);
			if (autorizador == null) {
				return false;
			}
		}

		PacoteDados18 dados18 = null;
		if (mercadoria.isDestinadoConsumidorMaior()) {
			dados18 = validaMercadoriaMaioridade(vendaAtual);
			if (dados18 == null) {
				return false;
			}

		}

		if (codigoGS1.getQtde() > 0) {
			qtde = codigoGS1.getQtde();
		}
		if (codigoGS1.getValor() > 0) {
			valorTotal = codigoGS1.getValor();
		}

		// Scale goods with no quantity and no label value read the weight, from the automatic
		// scale or the scale key, or default to 1. A zero reading aborts and clears the product
		// display.
		if (balanca != null && mercadoria.isBalanca() && qtde == 0 && codigoGS1.getValor() == 0) {
			tela.setTexto(ComponenteSistema.DESCRICAO_PRODUTO, mercadoria.getDescricaoReduzida());
			tela.setTexto(ComponenteSistema.CODIGO_DESCRICAO_PRODUTO,
					codigoGS1.getCodigoInformado() + " " + mercadoria.getDescricaoReduzida());

			if (balancaAutomatica) {
				qtde = aguardaPeso();
			} else if (teclaBalanca) {
				qtde = aguardaPeso();
			} else {
				qtde = 1;
			}

			if (qtde == 0) {
				tela.setTexto(ComponenteSistema.DESCRICAO_PRODUTO, "");
				tela.setTexto(ComponenteSistema.CODIGO_DESCRICAO_PRODUTO, "");
				return false;
			}

			qtdeInformada = qtde;
		}

		if (balanca != null && !mercadoria.isBalanca() && teclaBalanca) {
			msgErro("A mercadoria digitada não é de balança");
			return false;
		}

		// With label type 1, an item sold by unit multiplies the label quantity by 1000.
		if (codigoGS1.isEtiquetaBalanca() && mercadoria.isEtqVendeEmUnidade() && configGetiquetaTipoBalanca == 1) {
			qtde = qtde * 1000;
		}

		// Weighed or fractional goods still lacking both quantity and value need an authorizer
		// before a manual quantity is entered. A cancelled input leaves qtde 0.
		if ((mercadoria.isBalanca() || mercadoria.isFracionada()) && qtde == 0 && valorTotal == 0) {
			Usuario autorizador = solicitaAutorizador(Operacao.ALTERA_QUANTIDADE_ITEM);
			if (autorizador == null) {
				return false;
			}
			Double qtdeTemp = solicitaNumero("Informe a quantidade", (Double) null);
			qtde = qtdeTemp == null ? 0D : qtdeTemp;

			qtdeInformada = qtde;
		}

		// Goods that are not weighed never go on with quantity 0.
		if (!mercadoria.isBalanca() && qtde == 0) {
			qtde = 1;
			qtdeInformada = 1D;
		}

		Venda venda = vendaAtual;
		if (venda == null) {
			venda = abreVenda(dados18);
			if (venda == null) {
				return false;
			}
		}

		// vendaAtual is read here and not the local venda. This assumes abreVenda set vendaAtual
		// when it opened a new sale.
		if (dados18 != null && vendaAtual.getDataNascimentoCliente() == null) {
			vendaAtual.setRgCliente(dados18.getRg());
			vendaAtual.setDataNascimentoCliente(dados18.getDataNascimento());
		}

		int tabelaPrecoCdg = venda.getTabelaPreco().getCodigo();

		double preco1 = 0D;

		// The price of a composition child comes first from the composition table for this parent
		// code. Only when there is none (or it is zero) does the goods' own table-1 price apply.
		if (mercadoriaCodigoComposicaoAtual != null) {
			MercadoriaComposicaoPreco mp1 = Dao.getDao(MercadoriaComposicaoPrecoDao.class).buscaEntidade(mercadoriaCodigoComposicaoAtual,
					mercadoria.getId().intValue(), 1);
			if (mp1 != null) {
				preco1 = mp1.getValor();
			}
		}

		if (preco1 == 0D) {
			preco1 = mercadoria.getPrecoAtual(1);
		}

		double precoAtual = 0D;
		// Table 1 is the base price. Any other table may fall back to table 1 when it is worse
		// (melhor valor) or equal to preco1, so the item is recorded against table 1.
		if (tabelaPrecoCdg == 1) {
			precoAtual = preco1;
		} else {
			if (aplicaMelhorValorTabelaPreco) {
				precoAtual = mercadoria.getPrecoAtual(tabelaPrecoCdg);
				if (preco1 < precoAtual) {
					tabelaPrecoCdg = 1;
				}
			}
			// In this mode the item is registered at the base price and the table difference is
			// applied later as a discount. A zeroed total is rebuilt from preco1 unless the
			// barcode carried a value.
			if (isComportamentoDescontoTabelaPrecoNoItem() && tabelaPrecoCdg > 1) {
				precoAtual = preco1;
				// Ajusta o preço de acordo com o codigo de barras.
				if (codigoGS1.getValor() == 0) {
					valorTotal = 0D;
				}
			} else {
				precoAtual = mercadoria.getPrecoAtual(tabelaPrecoCdg);
				// mercadoria sem preço de oferta deve ignorara a tabela de preço
				if (tabelaPrecoCdg != 1 && precoAtual == preco1)
					tabelaPrecoCdg = 1;
			}
		}

		if (precoAtual == 0D) {
			msgErro("Não existe preço definido para a mercadoria");
			return false;
		}

		boolean recalculouPreco = false;
		// A price label printed with the base table price is re-priced at the active table: qtde =
		// label value / preco1 (round4), then total = qtde × precoAtual (ABNT rounding). For
		// example, 10.00 / 20.00 = 0.5 kg, times 18.00 gives 9.00.
		if (tabelaPrecoCdg > 1 && codigoGS1.isEtiquetaBalanca()
				&& EtiquetaTipo.fromCodigo(configGetiquetaTipoBalanca) == EtiquetaTipo.PRECO && preco1 != precoAtual) {
			qtde = MathUtil.round4(valorTotal / preco1);
			valorTotal = MathUtil.roundAbnt(qtde * precoAtual);
			recalculouPreco = true;
		}

		if (!recalculouPreco) {
			valorTotal = (valorTotal == 0) ? MathUtil.roundAbnt(qtde * precoAtual) : valorTotal;
			qtde = (codigoGS1.isEtiquetaBalanca()
					&& EtiquetaTipo.fromCodigo(configGetiquetaTipoBalanca) != EtiquetaTipo.PESO)
							? MathUtil.round4(valorTotal / precoAtual)
							: qtde;
		}

		// Multiplication rules apply only to typed or scanned codes. Scale labels are skipped,
		// since their quantity comes from the label.
		if (!codigoGS1.isEtiquetaBalanca()) {
			Tuple2<Liberacao, Boolean> validacaoMultiplicacao = validaQtdeMultiplicacao(qtde, mercadoria);
			liberacaoMultiplicacao = validacaoMultiplicacao.a;
			if (validacaoMultiplicacao.b) {
				return false;
			}
		}

		VendaItem item = VendaItem.newVendaItem();
		// The multiplication check above sees the box count, before it is converted to units here.
		if (qtdeEmbalagem > 1) {
			qtde = qtde * qtdeEmbalagem;
			item.setValorUnitarioDisplay(valorTotal / qtde);
		}
		item.setVenda(venda);
		item.setMercadoria(mercadoriaAtual);
		item.setCodigoInformado(codigoInformado);
		item.setTabelaPreco(tabelaPrecoDao.find(tabelaPrecoCdg));
		item.setCompostoInformado(mercadoriaCodigoComposicaoAtual);
		item.setDispositivoEntrada(dispositivo);
		// Sempre deve atribuir um valor padrão, mas deve ser uma referencia na composição
		item.setQtdeComposicao(mercadoriaCodigoComposicaoAtual != null ? qtdeInformada : 0D);
		// Tratamento de mercadoria de composicao
		if (mercadoriaAtual.getTipo() == TipoMercadoria.COMPOSICAO) {
			// Mercadorias balanaca serao tratadas adiante
			if (!mercadoriaAtual.isBalanca()) {
				mercadoriaCodigoComposicaoAtual = codigo;
				try {
					mercadoriaComposicaoAtual = mercadoriaAtual;
					carregaItemComposicao(item);
				} finally {
					mercadoriaCodigoComposicaoAtual = null;
					mercadoriaComposicaoAtual = null;
					item.getMercadoria().limpaComposicao();
				}
				return false;
			}
		}

		if (mercadoriaComposicaoAtual != null) {
			item.setCompostoMercadoria(mercadoriaComposicaoAtual);
			item.setValorUnitarioDisplay(valorTotal / qtde);
		}

		item.setQtde(qtde);
		item.setValorTotal(valorTotal);
		MercadoriaPreco precoOferta = mercadoria.getMercadoriaPreco(tabelaPrecoCdg);
		item.setMercadoriaOferta(
				mercadoriaComposicaoAtual == null && precoOferta != null && precoOferta.getPrecoOferta() > 0D);
		item.setVendedor(venda.getVendedor());
		item.setElementoPrincipal(pacoteRegistroItem.getElementoPrincipal());

		if (!setTributosItem(item)) {
			return false;
		}

		MsgErro erro;
		// Insertion is retried while solicitaLiberacoesItem grants the releases the error asks
		// for. An error without a message ends the loop at once.
		do {
			erro = insereItem(item);
			if (erro == null) {
				// On self-checkout, an item inserted while an authorizer session is active gets a
				// weight release tied to the new item id, so it skips weight conference.
				if (pdvDaldanor.isSelfCheckout() && autorizadorSessao != null) {
					Usuario autorizador = solicitaAutorizador(Operacao.LIBERA_PESO_SELF);
					if (autorizador == null) {
						return false;
					}
					DaldanorLogger.logDebugger(TagPdv.SELF,
							"Mercadoria: " + codigoInformado + " inserida pelo painel fiscal, gerando liberação e não será feito a conferência.");
						Liberacao lib = novaLiberacao(Operacao.LIBERA_PESO_SELF, autorizador,
								pdvLocal.getOperadorAtivo(), pdvLocal.getPdv(), "Inserida mercadoria pelo painel fiscal", item.getId());
						item.getLiberacoes().add(lib);
					Dao.getDaoMov(LiberacaoDao.class).insert(lib);
				}
				if (liberacaoMultiplicacao != null) {
					liberacaoMultiplicacao.setComplemento("Liberação multiplicação mercadoria");
					liberacaoMultiplicacao.setReferenciaId(item.getId().longValue());
					item.getLiberacoes().add(liberacaoMultiplicacao);
				}
				if (itensElementos != null) {
					for (VendaItemElemento itemElemento : itensElementos) {
						itemElemento.setVendaItemId(item.getId().longValue());
						Dao.getDaoMov(VendaItemElementoDao.class).insert(itemElemento);
					}
				}

				// Promoção do item, se venda de origem com pedido, não aplica promoção no item
				if (pedido == null) {
					promocaoMassivaService.aplicaPromocaoMassivaItem(item);
				}
				if (pedido == null && !aplicaPromocaoNaTotalizacao) {
					promocaoService.aplicaPromocaoItem(item);
				}

				// Aplica por último a diferença da mercadoria que está na tabela de preço
				if (isComportamentoDescontoTabelaPrecoNoItem() && tabelaPrecoCdg > 1) {
					aplicaDiferencaDescontoTabelaPreco(item, item.getPrecoMercadoriaPorTabela(tabelaPrecoCdg), qtde);
				}

				// A promoção pode exigir a atualização da venda inteira na tela
				if (promocaoService.isAtualizarVenda()) {
					tela.atualizaVenda(venda);
				} else {
					// Adiciona o item no grid
					if (pacoteRegistroItem.isAdicionaItemGrid()) {
						tela.adicionaItem(item);
					}
					tela.atualizaFinalizacao(venda);
				}

				notificaEvento(TipoEventoWorkFlow.REGISTRO_ITEM_APOS, item);
				
				// Associated goods (vasilhame) are registered as a child item unless
				// validaVendaItemVasilhame already accounts for it.
				if (item.getMercadoria().getMercadoriaAssociadaId() > 0 && item.getMercadoria().getMercadoriaAssociada() != null) {
					if (!validaVendaItemVasilhame(item)) {
						resgistraItemVasilhame(item);
					}
				}
				exibeMercadoriaDisplay(mercadoria, qtde, valorTotal);

				tela.atualizaControlesStatus();

				return true;
			}
			if (!erro.isContemMensagem()) {
				return false;
			}
			msgErro(erro.toString());
			if (erro.getMensagem() == null) {
				return false;
			}
		} while (solicitaLiberacoesItem(item, erro));

		return false;
	}
	
	/**
	 * This registers the associated vasilhame with the parent's quantity, or with the partial
	 * auxiliary quantity when a partial process left a different one. The flags and auxiliary
	 * state are always reset, even if registration throws.
	 */
	public void resgistraItemVasilhame(VendaItem item) {
		PacoteRegistraItem pacoteRegistraItem = null;
		try {
			registrandoFilho = true;
			pacoteRegistraItem = new PacoteRegistraItem();
			pacoteRegistraItem.setCodigo(item.getMercadoria().getMercadoriaAssociada().getCodigo());
			pacoteRegistraItem.setQtde(item.getQtde());
			if (vasilhameService.getProcessouParcial()) {
				if (vasilhameService.getQtdeVasilhameAux() != item.getQtde()) {
					pacoteRegistraItem.setQtde(vasilhameService.getQtdeVasilhameAux());
					doRegistraItem(pacoteRegistraItem);
				} else {
					doRegistraItem(pacoteRegistraItem);
				}
			} else {
				doRegistraItem(pacoteRegistraItem);
			}
		} finally {
			registrandoFilho = false;
			vasilhameService.setProcessouParcial(false);
			vasilhameService.setQtdeVasilhameAux(0);
		}
	}
	
	/**
	 * Regras de validação para quantidade do item, para mercadorias que foram
	 * configuradas para aceitar multiplicação de itens;
	 * 
	 * @param qtde
	 * @param mercadoria
	 * @return liberação de multiplicação efetuada e indicação de erro na validação
	 */
	private Tuple2<Liberacao, Boolean> validaQtdeMultiplicacao(double qtde, Mercadoria mercadoria) {
		Liberacao liberacaoMultiplicacao = null;
		Tuple2<Liberacao, Boolean> tuple = new Tuple2<>();
		boolean emErro = false;
		Double qtdeMaxMultiplicacao = mercadoria.getQtdeMaxMultiplicacao();

		if (qtde != 1 && !mercadoria.isBalanca() && mercadoria.getMultiplicacao() != null
				&& mercadoriaCodigoComposicaoAtual == null && pedido == null) {

			switch (mercadoria.getMultiplicacao()) {
			case INATIVO:
				msgErro("Mercadoria não aceita multiplicação.");
				emErro = true;
				break;
			case ATIVO:
				if (qtdeMaxMultiplicacao == null || qtdeMaxMultiplicacao.doubleValue() == 0D) {
					qtdeMaxMultiplicacao = configService.asDoubleObject(Configs.GER_QTD_MAXIMA_MULTIPlICACAO_ITEM);
					if (qtdeMaxMultiplicacao == null) {
						qtdeMaxMultiplicacao = 0D;
					}
				}
				if (qtde > qtdeMaxMultiplicacao && qtdeMaxMultiplicacao > 0D) {
					msgErro("Quatidade máxima de multiplicação atingida.");
					emErro = true;
				}
				break;
			// Like ATIVO, but a release is also required. It is requested only after the limit
			// check passes.
			case ATIVOAUTENTICACAO:
				if (qtdeMaxMultiplicacao == null || qtdeMaxMultiplicacao.doubleValue() == 0D) {
					qtdeMaxMultiplicacao = configService.asDoubleObject(Configs.GER_QTD_MAXIMA_MULTIPlICACAO_ITEM);
					if (qtdeMaxMultiplicacao == null) {
						qtdeMaxMultiplicacao = 0D;
					}
				}
				if (qtde > qtdeMaxMultiplicacao && qtdeMaxMultiplicacao > 0D) {
					msgErro("Quatidade máxima de multiplicação atingida.");
					emErro = true;
				}

				if (!emErro) {
					liberacaoMultiplicacao = solicitaLiberacao(Operacao.LIBERA_MULTIPLICACAO_MERCADORIA);
					if (liberacaoMultiplicacao == null) {
						msgErro("Liberação não permitida");
						emErro = true;
					}
				}
			// ATIVOAUTENTICACAO falls through to default, which only breaks.
			default:
				break;
			}
		}
		tuple.a = liberacaoMultiplicacao;
		tuple.b = emErro;
		return tuple;
	}

}
