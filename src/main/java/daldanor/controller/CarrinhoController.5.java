package daldanor.controller;

import daldanor.common.exceptions.ApplicationException;
import daldanor.common.log.DaldanorLogger;
import daldanor.common.persistance.Dao;
import daldanor.common.tuples.Tuple2;
import daldanor.common.utils.MathUtil;
import daldanor.common.utils.StringUtil;
import daldanor.daos.MercadoriaDao;
import daldanor.daos.VendaDao;
import daldanor.daos.VendaItemCompValorDao;
import daldanor.daos.VendaItemDao;
import daldanor.entidades.Configs;
import daldanor.entidades.Finalizadora;
import daldanor.entidades.FinalizadoraDocTipo;
import daldanor.entidades.FinalizadoraTipo;
import daldanor.entidades.FinalizadoraValor;
import daldanor.entidades.Liberacao;
import daldanor.entidades.Loja;
import daldanor.entidades.Mercadoria;
import daldanor.entidades.MercadoriaComposicao;
import daldanor.entidades.Operacao;
import daldanor.entidades.PdvStatus;
import daldanor.entidades.TipoCompVendaItem;
import daldanor.entidades.TipoMercadoria;
import daldanor.entidades.Usuario;
import daldanor.entidades.Venda;
import daldanor.entidades.VendaItem;
import daldanor.entidades.VendaItemCompValor;
import daldanor.pdv.EntradaDado;
import daldanor.pdv.Initializable;
import daldanor.pdv.MsgErro;
import daldanor.pdv.nf.DaldanorNF;
import daldanor.pdv.sat.DaldanorSat;
import daldanor.pdv.workflow.TipoEventoWorkFlow;
import daldanor.promocao.PromocaoService;
import daldanor.service.VendaService;
import daldanor.tef.DaldanorTefService;
import daldanor.vasilhame.VasilhameService;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Controller responsavel por controlar as acoes nos itens da venda
 */

public class CarrinhoController extends BaseController implements Initializable {

	/**
	 * Venda atual em curso
	 */
	protected Venda vendaAtual;
	/**
	 * Persistencia da Venda
	 */
	private VendaDao vendaDao;

	/**
	 * Persistencia de VendaItem
	 */
	private VendaItemDao vendaItemDao;

	/**
	 * Dados da loja
	 */
	private Loja loja;

	/**
	 * Servico de vasilhame configurado
	 */
	private VasilhameService vasilhameService;

	/**
	 * Indica se o dialogo de escolha da finalizadora deve ser exibido
	 */
	private boolean configExibeDialogoFinalizadora;

	/**
	 * A aplicacao do desconto nos itens deve ser por tabela de precos
	 * 
	 * @param item
	 *            Item a ser descontado
	 * @param desconto
	 *            Valor do desconto
	 * @param descontoPercentual
	 *            Percentual do desconto
	 * @return Mensagem de erro caso nao consiga atualizar o item
	 */
	private MsgErro aplicaDescontoTabelaPreco(VendaItem item, double desconto, double descontoPercentual) {
		TipoCompVendaItem complemento = TipoCompVendaItem.DESCONTOTABELAPRECOITEM;
		item.setDesconto(desconto, descontoPercentual, complemento);
		try {
			MsgErro erro = alteraItem(item);
			if (erro == null) {
				// The complement is only persisted when the item update succeeds; on failure the
				// discount is reset so the in-memory item matches what is stored.
				if (item.getValores() != null) {
					for (VendaItemCompValor vic : item.getValores()) {
						VendaItemCompValorDao daoVic = Dao.getDaoMov(VendaItemCompValorDao.class);
						if (vic.getTipoComplemento() == TipoCompVendaItem.DESCONTOTABELAPRECOITEM) {
							if (vic.getId() == null)
								daoVic.insert(vic);
							else
								daoVic.update(vic);
							// somente o primeiro complemento do tipo e persistido
							break;
						}
					}
				}
			} else {
				// Reset to zero on failure so that an item which was not saved does not keep the
				// rejected discount.
				item.setDesconto(0D, 0D, complemento);
			}
			return erro;

		} catch (Exception e) {
			// The discount is also reset on exception before the exception is rethrown, so callers
			// never see a half-applied discount.
			item.setDesconto(0D, 0D, complemento);
			throw e;
		}
	}

	/**
	 * Aplica o acrescimo no item desejado
	 * 
	 * @param autorizador
	 * @param item
	 * @param acrescimo
	 * @param acrescimoPercentual
	 */
	private MsgErro aplicaAcrescimoItem(Usuario autorizador, VendaItem item, double acrescimo,
			double acrescimoPercentual) {
		opPermitida(Operacao.ACRESCIMO_ITEM, null);
		item.setAcrescimo(acrescimo, acrescimoPercentual);
		try {
			MsgErro erro = alteraItem(item);
			// Unlike the discount, the surcharge complement is persisted even when alteraItem
			// returns an error; only the in-memory surcharge is then reset.
			if (item.getValores() != null) {
				for (VendaItemCompValor vic : item.getValores()) {
					VendaItemCompValorDao daoVic = Dao.getDaoMov(VendaItemCompValorDao.class);
					if (vic.getTipoComplemento() == TipoCompVendaItem.ACRESCIMOITEM) {
						if (vic.getId() == null)
							daoVic.insert(vic);
						else
							daoVic.update(vic);
						// somente o primeiro complemento do tipo e persistido
						break;
					}
				}
			}
			if (erro != null)
				item.setAcrescimo(0D, 0D);
			return erro;
		} catch (Exception e) {
			item.setAcrescimo(0D, 0D);
			throw e;
		}
	}

	/**
	 * Permite ajustar o valor unitario do item
	 * 
	 * @param autorizador
	 *            Usuario que autoriza o ajuste de preco
	 * @param item
	 *            Dados do item a sofrer alteracao
	 * @param novoValor
	 *            Novo valor desejado para o item
	 * @return Mensagem de erro caso houve na alteracao de item
	 */
	private MsgErro acertaValorItem(Usuario autorizador, VendaItem item, double novoValor) {
		opPermitida(Operacao.ACERTA_VALOR_ITEM, autorizador);
		double valorAnterior = item.getValorTotal();
		// The total is rounded to two decimals: quantity 3 at 0.335 gives 1.005, which round2
		// turns into a two-decimal value.
		item.setValorTotal(MathUtil.round2(item.getQtde() * novoValor));
		item.setValorUnitarioDisplay(novoValor);

		vendaDao.update(vendaAtual);
		tela.atualizaVenda(vendaAtual);

		// A price change removes any discount or surcharge already applied, because they were
		// computed over the old total.
		if (item.getDesconto() > 0) {
			item.setDesconto(0D, 0D, TipoCompVendaItem.DESCONTOITEM);
			mensagem("Desconto aplicado anteriormente removido pois o pre\u00e7o da mercadoria foi atualizado");
		}

		if (item.getAcrescimo() > 0) {
			item.setAcrescimo(0D, 0D);
			mensagem("Acr\u00e9scimo aplicado anteriormente removido pois o pre\u00e7o da mercadoria foi atualizado");
		}

		item.setValorUnitarioDisplay(novoValor);
		vendaDao.update(vendaAtual);
		tela.atualizaVenda(vendaAtual);
		try {
			MsgErro erro = alteraItem(item);
			// On error or exception only the total is restored; the unit display value and any
			// removed discount or surcharge stay as they are.
			if (erro != null) {
				item.setValorTotal(valorAnterior);
			}
			return erro;
		} catch (Exception e) {
			item.setValorTotal(valorAnterior);
			throw e;
		}
	}

	/**
	 * Cancela o item em curso
	 * 
	 * @param autorizador
	 * @param item
	 */
	public void cancelaItem(Usuario autorizador, VendaItem item) {
		if (resolveVendaFechada())
			return;
		
		// Vasilhame associations are cleared before the permission check, so they are removed even
		// if opPermitida then rejects the cancellation.
		removeAssociacaoItem(item);
		
		opPermitida(Operacao.CANCELA_ITEM, autorizador);

		if (item.getVenda() == null) {
			item.setVenda(vendaAtual);
		}
		boolean removeItens = configService.asBoolean(Configs.GER_REMOVE_ITEM_CANCELAMENTO);
		// A positive principal element id routes to element cancellation, and a non-empty informed
		// composite routes to composition cancellation; any other item is handled alone.
		if (item.getElementoPrincipalId() > 0) {
			cancelaItensElemento(item, removeItens);
		} else if (!StringUtil.nullOrEmpty(item.getCompostoInformado())) {
			cancelaItensComposicao(item, removeItens);
		} else {
			if (removeItens) {
				vendaItemDao.delete(item);
				vendaAtual.getItens().remove(item);
			} else {
				// Without removal the item stays in the sale, flagged as cancelled, with its offer
				// and promotion flags cleared and its item number set to 0.
				item.setCancelado(true);
				item.setMercadoriaOferta(false);
				item.setMercadoriaPromocaoMassiva(false);
				item.setNumItem(0);
				vendaItemDao.update(item);
			}
		}
		persisteLiberacoes(item.getLiberacoes(), item.getId(), vendaAtual.getPdv().getId());
	}
	
	private void removeAssociacaoItem(VendaItem item) {
		if (vendaAtual != null && item.getMercadoria().getTipo() == TipoMercadoria.VASILHAME) {
			for (VendaItem vi : vendaAtual.getItens()) {
				// Associated ids are compared with ==; this matches only while both sides are
				// primitive values or the same boxed instance.
				if (vi.getVendaItemAssociadoId() == item.getId()) {
					vi.setVendaItemAssociadoId(0);
					this.alteraItem(vi);
				}
			}
		}
		vasilhameService.removeReferenciaVasilhame(item);
	}

	/**
	 * O usuario que cancelou algum item e este deve ser composicao, assim deve
	 * ser percorrido todo carrinho e os filhos compostos pelo elemento
	 * principal sao cancelados
	 * 
	 * @param item
	 *            Item da composicao
	 * @param remove
	 *            true para que seja feito a exclusao do banco
	 */
	private void cancelaItensElemento(VendaItem item, boolean remove) {
		// Walks the item list from the end so that removing index i does not shift the items still
		// to be visited; a forward loop would skip the element that follows each removal.
		for (int i = vendaAtual.getItens().size() - 1; 0 <= i; i--) {
			VendaItem itemCancel = vendaAtual.getItens().get(i);
			// Matches the principal item itself and every item whose associated id points to it,
			// so both the principal and its children are cancelled or deleted together.
			if (Objects.equals(itemCancel.getId(), item.getId()) || itemCancel.getVendaItemAssociadoId() == item.getId()) {
				if (!remove) {
					itemCancel.setCancelado(true);
					itemCancel.setMercadoriaOferta(false);
					itemCancel.setMercadoriaPromocaoMassiva(false);
					vendaItemDao.update(itemCancel);
				} else {
					vendaItemDao.delete(itemCancel);
					vendaAtual.getItens().remove(i);
				}
			}
		}
	}

	/**
	 * O usuario que cancelou um item composto e este deve ser composicao
	 * 
	 * @param item
	 *            Item da composicao
	 * @param remove
	 *            true para que seja feito a exclusao do banco
	 */
	private void cancelaItensComposicao(VendaItem item, boolean remove) {
		Mercadoria mercadoria = Dao.getDao(MercadoriaDao.class).findKey(item.getCompostoInformado());
		List<MercadoriaComposicao> lstPai = mercadoria.carregaMercadoriasComposicoesFilhos(loja, item.getTabelaPreco());
		// Assumes the composition has at least one component; an empty list throws here before
		// anything is cancelled.
		Mercadoria primeira = lstPai.get(0).getMercadoria();
		Mercadoria ultima = lstPai.get(lstPai.size() - 1).getMercadoria();
		boolean trabalhando = false;
		// Scans backwards from the last item: the group is entered at its last component and left
		// at its first, so the backward order is what lets one flag delimit the group.
		for (int i = vendaAtual.getItens().size() - 1; 0 <= i; i--) {
			VendaItem itemCancel = vendaAtual.getItens().get(i);
			if (!item.isCancelado() && !StringUtil.nullOrEmpty(itemCancel.getCompostoInformado())
					&& itemCancel.getCompostoInformado().equals(item.getCompostoInformado())
					&& ultima.getCodigo().equals(itemCancel.getCodigoInformado())
					&& itemCancel.getNumItem() >= item.getNumItem()
					&& itemCancel.getNumItem() - lstPai.size() + 1 <= item.getNumItem()) {
				trabalhando = true;
			}
			// Once the last component is found, every item met afterwards in the backward scan is
			// cancelled until the first component stops the loop.
			if (trabalhando) {
				if (!remove) {
					itemCancel.setCancelado(true);
					itemCancel.setMercadoriaOferta(false);
					itemCancel.setMercadoriaPromocaoMassiva(false);
					vendaItemDao.update(itemCancel);
				} else {
					vendaItemDao.delete(itemCancel);
					vendaAtual.getItens().remove(i);
				}
			}
			// The loop only stops on the first component after the group was entered, so a
			// first-component code seen before that point is ignored.
			if (trabalhando)
				if (primeira.getCodigo().equals(itemCancel.getCodigoInformado())) {
					break;
				}
		}
	}

	/**
	 * Operacao que procura a finalizadora informada no pacote entrada
	 * @param pct
	 */
	private Tuple2<Boolean, Finalizadora> extraiFinalizadora(EntradaDado.Dado pct) {
		if (pct.operacao == Operacao.REGISTRA_FINALIZADORA) {
			Finalizadora finalizadora = solicitaFinalizadora();
			// Asks again for as long as no finalizadora was chosen and the last input was not ESC;
			// only ESC leaves the prompt with an empty result. Each retry adds one level of
			// recursion.
			if (finalizadora == null && (ultimoPacoteEntrada == null || ultimoPacoteEntrada.operacao != Operacao.ESC)) {
				return extraiFinalizadora(pct);
			} else {
				return new Tuple2<>(finalizadora != null, finalizadora);
			}
		}
		return new Tuple2<>(false, null);
	}

	/**
	 * Verifica se o pacote causa o registro de uma finalizadora
	 * @param pct
	 */
	public boolean pacoteRegistroFinalizadora(EntradaDado.Dado pct) {
		if (contemStatus(PdvStatus.AGUARDANDO_PESO))
			return true;
		if (pct.operacao == Operacao.ENTRA) {
			if (pct.valor.toString().equals("") && !configExibeDialogoFinalizadora) {
				return true;
			}
			if (verificaStatus(PdvStatus.REGISTRANDO_FINALIZADORA)
					|| contemStatus(PdvStatus.TOTALIZANDO_CUPOM)) {
				int codigo = pct.asInt();
				// Zero or a negative code means no valid code was typed: a negative code, or zero
				// with the dialog enabled, opens the selection; zero with the dialog off is
				// rejected.
				if (codigo <= 0) {
					if (codigo != 0 || configExibeDialogoFinalizadora) {
						pct.operacao = Operacao.REGISTRA_FINALIZADORA;
						Tuple2<Boolean, Finalizadora> finPct = extraiFinalizadora(pct);
						if (finPct.b != null)
							operRegistraFinalizadora(finPct.b);
						return finPct.a;
					} else {
						msgErro("Informe uma finalizadora valida ");
						return true;
					}
				} else {
					Finalizadora finalizadora = this.finalizadoraDao.findKey(codigo);
					if (finalizadora == null) {
						msgErro("Finalizadora n\u00e3o cadastrada: " + codigo);
						return true;
					} else {
						// A TROCO_PIX finalizadora gets the finalizadora with key 1 as its change
						// finalizadora before it is registered.
						if (finalizadora.getTipo() == FinalizadoraTipo.TROCO_PIX) {
							finalizadora.setFinalizadoraTroco(this.finalizadoraDao.findKey(1));
						}
						operRegistraFinalizadora(finalizadora);
					}
				}
			}
		} else {
			Operacao operAux = null;
			EntradaDado.Dado dado = extraiOperacao(pct, false);
			if (dado != null) {
				operAux = dado.operacao;
			}

			// Sale cancellation and function keys are left to other handlers, so the packet is
			// reported as not consumed.
			if (operAux != null && (operAux.equals(Operacao.CANCELA_VENDA) || operAux.equals(Operacao.FUNCAO))) {
				return false;
			}

			if (operAux != null && pct != null) {
				if (pct.operacao.equals(Operacao.REGISTRA_FINALIZADORA)) {
					int codigo = decodificaFinalizadora(pct);
					if (codigo > 0) {
						Finalizadora finalizadora = this.finalizadoraDao.findKey(codigo);
						if (finalizadora == null) {
							msgErro("Finalizadora n\u00e3o cadastrada: " + codigo);
							return false;
						} else {
							operRegistraFinalizadora(finalizadora);
							return true;
						}
					} else if (codigo == -1) {
						pct.operacao = Operacao.ESC;
						pct.valor = null;
						return false;
					} else {
						Tuple2<Boolean, Finalizadora> finPct = extraiFinalizadora(pct);
						if (finPct.b != null) {
							operRegistraFinalizadora(finPct.b);
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	/**
	 * Valida se a venda esta paga e verifica se precisa finalizar
	 */
	public void verificaVendaPaga() {
		// Only a sale being paid with nothing left to pay goes through the fiscal check; in every
		// other case the sale is closed with no fiscal result.
		if (this.vendaAtual != null && verificaStatus(PdvStatus.REGISTRANDO_FINALIZADORA)
				&& this.vendaAtual.getValorRestante() <= 0) {

			Tuple2<DaldanorSat.RetornoSAT, DaldanorNF> retornoCunsultaSatNfce = VendaService.getInstance()
					.verificaFiscalVenda(this.vendaAtual, false); 
			DaldanorSat.RetornoSAT retornoSat = retornoCunsultaSatNfce.a; 
			DaldanorNF retornoNfce = retornoCunsultaSatNfce.b; 

			if (retornoSat == null && retornoNfce == null && confirma("Venda atual est\u00e1 paga, finalizar cupom?")) {
				DaldanorLogger.info("Venda atual est\u00e1 paga, finalizar cupom? COO=" + this.vendaAtual.getCoo());
				encerraVenda(null);
			} else {
				encerraVenda(retornoSat != null ? retornoSat : retornoNfce);
			}
		} else {
			encerraVenda(null);
		}
	}

	private MsgErro alteraFinalizadora(FinalizadoraValor finalizadoraValor) {
		return alteraFinalizadora(finalizadoraValor, true);
	}

	/**
	 * Atualiza uma finalizadora da venda
	 * 
	 * @param finalizadoraValor
	 * @param validaCompleto
	 */
	private MsgErro alteraFinalizadora(FinalizadoraValor finalizadoraValor, boolean validaCompleto) {
		validaVendaAberta();
		MsgErro erro = validaFinalizadora(finalizadoraValor, validaCompleto);
		if (erro != null) {
			return erro;
		}
		this.finalizadoraValorDao.update(finalizadoraValor);
		if (finalizadoraValor.getLiberacoes().size() > 0) {
			this.liberacaoDao.persiteLiberacoes(finalizadoraValor.getLiberacoes(), finalizadoraValor.getId(),
					this.vendaAtual.getPdv().getId());
		}
		return null;
	}

	/**
	 * Aplica desconto a finalizadora
	 * 
	 * @param autorizador
	 * @param finalizadoraValor
	 * @param desconto
	 * @param descontoPercentual
	 */
	private MsgErro aplicaDescontoFinalizadora(Usuario autorizador, FinalizadoraValor finalizadoraValor,
			double desconto, double descontoPercentual) {
		opPermitida(Operacao.DESCONTO_FINALIZADORA, autorizador);

		if (finalizadoraValor.getFinalizadora().isUtilizaTEF() && finalizadoraValor.isPago()) {
			return new MsgErro("N\u00e3o \u00e9 poss\u00edvel aplicar o desconto porque existe pend\u00eancias de tef");
		}
		// The discount may equal the payment value but not exceed it: 50.00 on a payment of 50.00
		// is accepted, 50.01 is refused.
		if (desconto > finalizadoraValor.getValor()) {
			return new MsgErro("O desconto n\u00e3o pode ser maior que o valor da finalizadora");
		}
		finalizadoraValor.setDesconto(desconto);
		finalizadoraValor.setDescontoPercentual(descontoPercentual);

		try {
			MsgErro erro = alteraFinalizadora(finalizadoraValor);
			if (erro != null) {
				finalizadoraValor.setDesconto(0D);
				finalizadoraValor.setDescontoPercentual(0D);
			}
			return erro;
		} catch (Exception e) {
			finalizadoraValor.setDesconto(0D);
			finalizadoraValor.setDescontoPercentual(0D);
			throw e;
		}
	}

	/**
	 * Aplica acrescimo na finalizadora
	 * 
	 * @param autorizador
	 * @param finalizadoraValor
	 * @param acrescimo
	 * @param acrescimoPercentual
	 */
	private MsgErro aplicaAcrescimoFinalizadora(Usuario autorizador, FinalizadoraValor finalizadoraValor,
			double acrescimo, double acrescimoPercentual) {
		opPermitida(Operacao.ACRESCIMO_FINALIZADORA, autorizador);
		if (finalizadoraValor.getFinalizadora().isUtilizaTEF() && finalizadoraValor.isPago()) {
			return new MsgErro("N\u00e3o \u00e9 poss\u00edvel aplicar o acr\u00e9scimo porque existe pend\u00eancias de tef");
		}
		finalizadoraValor.setJuro(acrescimo);
		finalizadoraValor.setJuroPercentual(acrescimoPercentual);
		try {
			MsgErro erro = alteraFinalizadora(finalizadoraValor);
			if (erro != null) {
				finalizadoraValor.setJuro(0D);
				finalizadoraValor.setJuroPercentual(0D);
			}
			return erro;
		} catch (Exception e) {
			finalizadoraValor.setJuro(0D);
			finalizadoraValor.setJuroPercentual(0D);
			throw e;
		}
	}

	/**
	 * Procura a tabela de preco da finalizadora de cada item para descontar o valor
	 * pago
	 * @param tabelaPrecoId 
	 */
	public void aplicaDescontoFinalizadoraTabela(int tabelaPrecoId) {
		boolean teveDesconto = false;
		for (VendaItem item : this.vendaAtual.getItens()) {
			if (!item.isCancelado()) {
				// The difference is the item's net value minus the table price: a net value of
				// 10.00 against a table price of 8.50 gives a discount complement of 1.50. A zero
				// or negative difference adds nothing.
				double valorTabela = MathUtil.round2(item.getMercadoria().getPrecoPorTabelaId(tabelaPrecoId) * item.getQtde());
				double valorItem = item.getValorTotal() - item.getTodosDescontos();
				double dif = MathUtil.round2(valorItem - valorTabela);
				if (dif > 0) {
					VendaItemCompValor valor = new VendaItemCompValor();
					item.getValores().add(valor);
					valor.setVendaItem(item);
					valor.setValor(dif);
					valor.setTipoComplemento(TipoCompVendaItem.DESCONTOTABELAFINALIZADORA);
					Dao.getDaoMov(VendaItemCompValorDao.class).insert(valor);
					// The previous price table is kept so that removeDescontoAcrescimoFinalizadora
					// can restore it.
					item.setTabelaPrecoIdAnterior(item.getTabelaPrecoId());
					item.setTabelaPrecoId(tabelaPrecoId);
					this.vendaItemDao.update(item);
					teveDesconto = true;
				}
			}
		}
		if (teveDesconto) {
			this.tela.atualizaFinalizacao(this.vendaAtual);
		}
	}

	/**
	 * Remove o desconto da finalizadora
	 * @param dadosComplementar
	 */
	public void removeDescontoAcrescimoFinalizadora(String dadosComplementar) {
		PromocaoService.getInstance().limpaPromocaoMemoriaPorBins(vendaAtual);
		boolean temDadosComplementar = !StringUtil.nullOrEmpty(dadosComplementar);

		for (VendaItem item : this.vendaAtual.getItens()) {
			if (!item.isCancelado() && !item.getValores().isEmpty()) {
				List<VendaItemCompValor> toRemove = new ArrayList<>();
				for (VendaItemCompValor vic : item.getValores()) {
					// With no complementary data, every finalizadora-type complement is removed;
					// otherwise only those whose data equal the given value, which is the
					// finalizadora id when called from a cancellation.
					if (vic.getTipoComplemento().isFinalizadora()
							&& (!temDadosComplementar || vic.getDadosComplementar().equals(dadosComplementar))) {
						toRemove.add(vic);
					}
				}
				// Removal happens in a second loop because removing from the list while iterating
				// it would throw a concurrent modification error.
				for (VendaItemCompValor vic : toRemove) {
					item.getValores().remove(vic);
					Dao.getDaoMov(VendaItemCompValorDao.class).delete(vic);
				}
				// The previous table id is reset only after the update, so it is stored as it was
				// and cleared only in memory.
				if (item.getTabelaPrecoIdAnterior() > 0) {
					item.setTabelaPrecoId(item.getTabelaPrecoIdAnterior());
					this.vendaItemDao.update(item);
					item.setTabelaPrecoIdAnterior(0);
				}
			}
		}
		this.tela.atualizaVenda(vendaAtual);
	}

	public void removeDescontoAcrescimoFinalizadora() {
		removeDescontoAcrescimoFinalizadora(null);
	}

	/**
	 * Cancela um pagamento efetuado
	 * 
	 * @param autorizador
	 * @param finalizadoraValor
	 */
	protected void cancelaFinalizadora(Usuario autorizador, FinalizadoraValor finalizadoraValor) {
		cancelaFinalizadora(autorizador, finalizadoraValor, true);
	}

	/**
	 * Cancela um pagamento efetuado
	 * 
	 * @param autorizador
	 * @param finalizadoraValor
	 */
	protected void cancelaFinalizadora(Usuario autorizador, FinalizadoraValor finalizadoraValor,
			boolean validaOperacaoPermitida) {
		if (resolveVendaFechada())
			return;
		
		MsgErro erro;
		if (finalizadoraValor == null) {
			throw new ApplicationException("\u00c9 obrigat\u00f3rio informar uma finalizadora valor para cancelar");
		}
		if (validaOperacaoPermitida) {
			opPermitida(Operacao.CANCELA_FINALIZADORA, autorizador);
		}
		
		if (!notificaEvento(TipoEventoWorkFlow.CANCELAMENTO_FINALIZADORA_ANTES, finalizadoraValor)) {
			throw new ApplicationException("Cancelamento da finalizadora bloqueado por WorkFlow");
		}
		
		// A failed TEF reversal ends the cancellation here, leaving the payment unchanged in the
		// sale.
		if (finalizadoraValor.isTef()) {
			if (!DaldanorTefService.getInstance().cancelaTransacao(finalizadoraValor)) {
				return;
			}
		}

		// A payment is deleted only when the config allows it and the payment has no TEF BIN
		// document (null or blank); otherwise it is kept and zeroed.
		if (this.configService.asBoolean(Configs.GER_REMOVE_FINALIZ_CANCELAMENTO) && (finalizadoraValor
				.getDocumentoString(FinalizadoraDocTipo.TEF_BIN) == null
				|| (finalizadoraValor != null
						&& finalizadoraValor.getDocumentoString(FinalizadoraDocTipo.TEF_BIN).trim().length() == 0))) {
			this.finalizadoraValorDao.delete(finalizadoraValor);
			this.vendaAtual.getFinalizadoras().remove(finalizadoraValor);
		} else {
			/* com finalizadora de cartao na venda a finalizadora
			 * nao recebe a flag de cancelado
			 */
			if (!this.vendaAtual.temFinalizadoraCartao()) {	
				finalizadoraValor.setCancelado(true);
			}
			
			finalizadoraValor.setDesconto(0D);
			finalizadoraValor.setDescontoPercentual(0D);
			finalizadoraValor.setJuro(0D);
			finalizadoraValor.setJuroPercentual(0D);
			finalizadoraValor.setNumItem(0);
			erro = alteraFinalizadora(finalizadoraValor);
			if (erro != null) {
				msgErro(erro.getComplemento());
				return;
			}
		}
		
		// Complements are matched by the finalizadora id as text, so the discounts created for
		// this payment are removed together with it.
		removeDescontoAcrescimoFinalizadora(String.valueOf(finalizadoraValor.getId()));
		
		notificaEvento(TipoEventoWorkFlow.CANCELAMENTO_FINALIZADORA_APOS, finalizadoraValor);
	}

	public void liberaCliente(Usuario autorizador, FinalizadoraValor finalizadoraValor) {
		opPermitida(Operacao.LIBERA_CLIENTE, autorizador);
	}

	/**
	 * Operacao para reimprimir o cupom de uma venda pesquisada
	 */
	public void operReimprimeCupom() {
		// Nothing is printed without a release; the release is saved only when a sale was found
		// and printed, with that sale's id as reference.
		Liberacao lib = solicitaLiberacao(Operacao.REIMPRIME_CUPOM);
		if (lib == null)
			return;

		Venda vndImprimir = pesquisaVenda(true, true);
		if (vndImprimir != null) {
			imprimeCupom(vndImprimir);
			lib.setReferenciaId(vndImprimir.getId());

			persisteEnviaLiberacao(lib);
		}
	}

}
