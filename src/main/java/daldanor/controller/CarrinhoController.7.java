package daldanor.controller;
import daldanor.common.persistance.Dao;
import daldanor.common.tuples.Tuple2;
import daldanor.common.utils.MathUtil;
import daldanor.common.utils.StringUtil;
import daldanor.common.utils.Utils;
import daldanor.common.utils.Utl;
import daldanor.daos.VendaDao;
import daldanor.daos.VendaItemElementoDao;
import daldanor.entidades.CodigoGS1;
import daldanor.entidades.Configs;
import daldanor.entidades.FinalizadoraValor;
import daldanor.entidades.Liberacao;
import daldanor.entidades.Mercadoria;
import daldanor.entidades.Operacao;
import daldanor.entidades.TipoCompVendaItem;
import daldanor.entidades.TipoDado;
import daldanor.entidades.Usuario;
import daldanor.entidades.UsuarioGrupo;
import daldanor.entidades.UsuarioTipo;
import daldanor.entidades.Venda;
import daldanor.entidades.VendaItem;
import daldanor.entidades.VendaItemElemento;
import daldanor.pdv.EntradaDado;
import daldanor.pdv.Initializable;
import daldanor.pdv.MsgErro;
import daldanor.pdv.workflow.TipoEventoWorkFlow;
import daldanor.promocao.PromocaoMassivaService;
import daldanor.promocao.PromocaoService;
import java.util.List;

public class CarrinhoController extends BaseController implements Initializable {
	protected Venda vendaAtual;
	private VendaDao vendaDao;
	private PromocaoService promocaoService;
	private PromocaoMassivaService promocaoMassivaService;
	private int configQtdeDigitosBalanca;
	private int configGetiquetaTipoBalanca;
	private boolean configProibeDescValorSubtotal;
	private boolean itemSolicitadoPeloCodigoBarras;
	
	public void operDescontoItem(long vendaItemId) {
		VendaItem item = null;
		Double desconto = null;

		if (validaVendaAtiva())
			return;

		if (vendaItemId != 0)
			item = retornaItem(vendaItemId);
		else
			item = solicitaItem();

		if (item == null)
			return;

		try {
			if (item.getElementoPrincipalId() > 0) {
				msgErro("Não é possível aplicar descontos em item associado a um elemento.");
				return;
			}

			if (item.getItemCompValor(TipoCompVendaItem.DESCONTOPACK) != null && !configService.asBoolean(Configs.PER_PAK_DESCONTO_PRODUTO_OFERTA)) {
				msgErro("Não é possível aplicar descontos em item com promoção.");
				return;
			}
			
			if (item.isMercadoriaOferta() && !configService.asBoolean(Configs.PER_DESCONTO_MERCADORIA_OFERTA)){
				msgErro("Não é possível aplicar descontos em mercadoria em oferta.");
				return;
			}

			Usuario autorizador = liberaItem(item, Operacao.DESCONTO_ITEM);
			if (autorizador == null)
				return;
			String formaDesconto = solicitaFormaAcresDesc(true);
			double percentual = 0;
			boolean descontoPercentual = false;
			if (tipoAcresDesc == 2)
				descontoPercentual = true;
			desconto = solicitaMoeda(formaDesconto);
			if (desconto == null)
				return;
			if (desconto <= 0) {
				msgErro("Desconto deve ser maior que zero");
				return;
			}

			// The "&&" binds tighter than "||": a percentage is capped at 100, a value is capped
			// at the item's total.
			if (descontoPercentual && desconto > 100 || (!descontoPercentual && desconto > item.getValorTotal())) {
				msgErro("Desconto não pode ser maior que o valor do item");
				return;
			}
			if (descontoPercentual) {
				percentual = desconto;
				
				// Converts a percentage into a value on the item total, e.g. 10% of 25.90 gives
				// 2.59. The percentage is kept unchanged for the limit check.
				desconto = MathUtil.round2(item.getValorTotal() * (desconto / 100));
			}
			else
				percentual = MathUtil.round2HalfUp((desconto / item.getValorTotal()) * 100);
			
			// An over-limit discount is not refused at once: validaDescItemMaiorPermitido gives a
			// chance to get a higher authorization before giving up.
			if (!validaDescPercentualMaximo(percentual, autorizador)) {
				msgErro("Desconto maior que o permitido");
				if (!validaDescItemMaiorPermitido(percentual, autorizador, item))
					return;
			}
			MsgErro erro;
			// Retries while solicitaLiberacoesItem returns true, so each failure can be answered
			// with new authorizations. After the loop, a non-null erro means the discount was not
			// applied.
			do {
				erro = aplicaDescontoItem(autorizador, item, desconto, percentual);
				if (erro == null) {
					notificaEvento(TipoEventoWorkFlow.DESCONTO_ITEM_APOS, item);
					break;
				}
				msgErro(erro.toString());
			} while (solicitaLiberacoesItem(item, erro));
			// desconto não aplicado e liberações não concedidas
			if (erro != null)
				return;
		} finally {
			// Runs on every exit, including the early returns, so pending authorizations never
			// stay attached to the item.
			limpaLiberacoesPendentes(item);
		}
		tela.atualizaVenda(vendaAtual);
	}

	/**
	 * Uses the highest limit among the authorizer's groups. The config limit applies only when
	 * every group has 0. A result of 0 means no discount percentage is allowed.
	 */
	private boolean validaDescPercentualMaximo(double desconto, Usuario autorizador) {
		double descontoMaximo = 0;
		for (UsuarioGrupo g : autorizador.getUsuarioGrupos()) {
			double descontoMax = Utils.ubx(g.getGrupoUsuario().getLimiteDesconto());
			if (descontoMax > descontoMaximo)
				descontoMaximo = descontoMax;
		}
		if (descontoMaximo == 0)
			descontoMaximo = configService.asDouble(Configs.DES_PERCENTUAL_MAXIMO);
		
		if (descontoMaximo == 0)
			return false;
			
		return desconto <= descontoMaximo;
	}

	/**
	 * Asks for an authorization for an over-limit discount. If the releasing user's limit is still
	 * too low, asks for another authorizer and recurses until one's limit covers the discount or
	 * the operator cancels, which returns false.
	 */
	private boolean validaDescItemMaiorPermitido(double desconto, Usuario autorizador, VendaItem item) {
		if (!validaDescPercentualMaximo(desconto, autorizador)) {
			autorizador = liberaItem(item, Operacao.LIBERA_DESCONTO_MAIOR_QUE_LIMITE);
			if (autorizador == null)
				return false;

			if (!validaDescPercentualMaximo(desconto, autorizador)) {
				msgErro("Desconto maior que o limite do autorizador atual, informe um novo autorizador.");
				Usuario novoAutorizador = solicitaUsuario(UsuarioTipo.AUTORIZADOR, true);
				autorizador = novoAutorizador;
				if (autorizador == null)
					return false;
				if (!validaDescItemMaiorPermitido(desconto, autorizador, item))
					return false;
			}
		}
		return true;
	}

	/**
	 * Same flow as validaDescItemMaiorPermitido, but the authorization is tied to the sale instead
	 * of an item.
	 */
	private boolean validaDescTotalMaiorPermitido(double desconto, Usuario autorizador, Venda venda) {
		if (!validaDescPercentualMaximo(desconto, autorizador)) {
			Liberacao lib = liberaVenda(venda, Operacao.LIBERA_DESCONTO_TOTAL_MAIOR_QUE_LIMITE);
			if (lib == null)
				return false;
			autorizador = lib.getLiberador();
			if (!validaDescPercentualMaximo(desconto, autorizador)) {
				msgErro("Desconto maior que o limite do autorizador atual, informe um novo autorizador.");
				Usuario novoAutorizador = solicitaUsuario(UsuarioTipo.AUTORIZADOR, true);
				autorizador = novoAutorizador;
				if (autorizador == null)
					return false;
				if (!validaDescTotalMaiorPermitido(desconto, autorizador, venda))
					return false;
			}
		}
		return true;
	}

	public void operDescontoTotal(String valorDesconto) {
		Liberacao lib = solicitaLiberacao(Operacao.DESCONTO_TOTAL);
		if (lib == null)
			return;
		lib.setReferenciaId(vendaAtual.getId());
		vendaAtual.getLiberacoes().add(lib);
		Usuario autorizador = lib.getLiberador();
		// The result is ignored here, so this path goes on even when the check fails.
		validaVendaAtiva();
		Double desconto = null;
		double percentual = 0;
		
		if (StringUtil.nullOrEmpty(valorDesconto)) {
			String texto = solicitaFormaAcresDesc(true);
			desconto = solicitaMoeda(texto);
			if (desconto == null)
				return;
		} else {
			// A preset value with "%" is a percentage (tipoAcresDesc 2), otherwise a money value
			// (1). The "%" is stripped before parsing.
			tipoAcresDesc = valorDesconto.contains("%") ? 2 : 1;
			desconto = Utl.formataMoeda(valorDesconto.replace("%", ""));
		}
		// Runs after tipoAcresDesc is set, on both the prompted and the preset path.
		if (tipoAcresDesc == 1 && configProibeDescValorSubtotal) {
			msgErro("Proibido desconto em valor no subtotal");
			return;
		}
		
		// Zero passes this check; only negatives are refused.
		if (desconto < 0) {
			msgErro("Valor do desconto deve ser maior que zero");
			return;
		}
		double percValidacao;
		if (tipoAcresDesc == 2) {
			percentual = desconto;
			percValidacao = desconto;
			if (desconto > 100) {
				msgErro("Desconto não pode ser maior que 100%");
				return;
			}
		} else
			percValidacao = MathUtil.round2HalfUp((desconto / vendaAtual.getValorBruto()) * 100);

		if (!validaDescPercentualMaximo(percValidacao, autorizador)) {
			msgErro("Desconto maior que o permitido");
			if (!validaDescTotalMaiorPermitido(percValidacao, autorizador, vendaAtual))
				return;
		}

		aplicaDescontoVenda(autorizador, desconto, percentual);
		// Removes any earlier DESCONTO_TOTAL authorization, including the one added at the start
		// of this method. Only the current one is added back and persisted.
		if (vendaAtual.getLiberacao(Operacao.DESCONTO_TOTAL) != null)
			vendaAtual.getLiberacoes().remove(vendaAtual.getLiberacao(Operacao.DESCONTO_TOTAL));
		vendaAtual.getLiberacoes().add(lib);
		
		persisteLiberacoes(vendaAtual);
		
		tela.atualizaFinalizacao(vendaAtual);
		notificaEvento(TipoEventoWorkFlow.DESCONTO_TOTAL_APOS, vendaAtual);
	}

	public void operAcrescimoTotal() {
		Liberacao lib = solicitaLiberacao(Operacao.ACRESCIMO_TOTAL);
		if (lib == null)
			return;
		String texto = solicitaFormaAcresDesc(false);
		Double acrescimo = solicitaMoeda(texto);
		double percentual = 0;
		// percentual is set only in percentage mode; in value mode it is passed on as 0.
		if (tipoAcresDesc == 2 && acrescimo != null)
			percentual = acrescimo;
		
		if (acrescimo == null)
			return;
		if (acrescimo < 0) {
			msgErro("Valor do acréscimo deve ser maior que zero");
			return;
		}
		aplicaAcrescimoVenda(lib.getLiberador(), acrescimo, percentual);
		vendaAtual.getLiberacoes().add(lib);
		
		persisteLiberacoes(vendaAtual);
		
		tela.atualizaFinalizacao(vendaAtual);
		notificaEvento(TipoEventoWorkFlow.ACRESCIMO_TOTAL_APOS, vendaAtual);
	}

	public void operCancelaItem(long vendaItemId) {
		if (validaVendaAtiva())
			return;

		VendaItem item = null;
		String codBarraDigitado = null;

		if (vendaItemId == 0) {
			item = solicitaItem();
			if (item == null)
				return;
			// Se o item foi informado pelo código de barras, guarda o código
			// informado

			if (itemSolicitadoPeloCodigoBarras) {
				codBarraDigitado = item.getCodigoInformado();
			}
		} else {
			boolean confirma = confirma("Deseja realmente cancelar o item?");
			if (!confirma)
				return;
			item = retornaItem(vendaItemId);
		}

		if (!notificaEvento(TipoEventoWorkFlow.CANCELAMENTO_ITEM_ANTES, item)) {
			return;
		}

		try {
			Usuario autorizador = liberaItem(item, Operacao.CANCELA_ITEM);
			if (autorizador == null)
				return;

			boolean necessitaConfirmacao = configService.asBoolean(Configs.GER_CONFIRMA_CANCEL_ITEM_COM_CODIGO);

			// Cancelling with code confirmation is skipped when the item was picked by barcode,
			// because a code was already read.
			if (necessitaConfirmacao && codBarraDigitado == null) {
				while (true) {
					String itemCod = "";
					EntradaDado.Dado dado = solicitaDado("Passe o código no leitor ou digite", TipoDado.NUMERO, "");
					itemCod = dado.asString();

					if (StringUtil.nullOrEmpty(itemCod)) {
						msgErro("Informar um código para a validação do item.");
						continue;
					}

					// Parses the typed code with the scale digit count and label type, so scale
					// labels resolve to the product code for comparison.
					CodigoGS1 codigoGS1 = new CodigoGS1(itemCod, configQtdeDigitosBalanca,
							configGetiquetaTipoBalanca);

					// An unreadable code aborts the whole cancellation instead of asking again.
					if (codigoGS1.getCodigo() == null) {
						msgErro("Código informado não é válido: " + itemCod);
						return;
					}

					String cod = codigoGS1.getCodigoInformado();

					if (cod.equals(item.getCodigoInformado())) {
						break;
					}
					int ret = confirma("Código não bate com o esperado, deseja informar novamente ou cancelar operação?",
							"INFORMAR", "CANCELAR");
					// Option 2 is "CANCELAR"; any other answer loops and asks for the code again.
					if (ret == 2) {
						return;
					}
				}
			}

			cancelaItem(autorizador, item);
		} finally {
			limpaLiberacoesPendentes(item);
		}
		
		notificaEvento(TipoEventoWorkFlow.CANCELAMENTO_ITEM_APOS, item);
		
		// When promotions are applied only at totalization, recalculation here is skipped.
		if (!aplicaPromocaoNaTotalizacao) {
			promocaoService.aplicaPromocaoVenda(vendaAtual);
		}

		// Only the cancel-by-selection path (vendaItemId 0) marks the item as the last cancelled
		// one on screen.
		if (item.isCancelado() && vendaItemId == 0) {
			tela.atualizaUltimoItemCancelado(item.getId());
		}

		tela.atualizaVenda(vendaAtual);
		tela.atualizaControlesStatus();
	}

	public void operAcrescimoItem(long vendaItemId) {
		if (validaVendaAtiva())
			return;

		VendaItem item = null;
		if (vendaItemId != 0)
			item = retornaItem(vendaItemId);
		else
			item = solicitaItem();

		if (item == null)
			return;

		try {
			if (item.getElementoPrincipalId() > 0) {
				msgErro("Não é possível aplicar acréscimo em item associado a um elemento.");
				return;
			}

			Usuario autorizador = liberaItem(item, Operacao.ACRESCIMO_ITEM);
			if (autorizador == null)
				return;
			String formaDesconto = solicitaFormaAcresDesc(false);
			Double acrescimo = solicitaMoeda(formaDesconto);
			boolean acrescimoPercentual = false;
			if (tipoAcresDesc == 2)
				acrescimoPercentual = true;
			double percentual = 0;
			
			if (acrescimo == null)
				return;
			
			if (acrescimo < 0) {
				msgErro("Acréscimo deve ser maior que zero");
				return;
			}
			
			if (acrescimoPercentual) {
				percentual = acrescimo;
				// Percentage of the item total, e.g. 10% of 25.90 gives 2.59. Note this uses
				// round2HalfUp, while the discount uses round2.
				acrescimo = MathUtil.round2HalfUp(acrescimo * item.getValorTotal() / 100);
			}
			else
				percentual = MathUtil.round2HalfUp((acrescimo / item.getValorTotal()) * 100);
			
			MsgErro erro;
			do {
				erro = aplicaAcrescimoItem(autorizador, item, acrescimo, percentual);
				if (erro == null) {
					notificaEvento(TipoEventoWorkFlow.ACRESCIMO_ITEM_APOS, item);
					break;
				}
				msgErro(erro.toString());
			} while (solicitaLiberacoesItem(item, erro));
			// acréscimo não aplicado e liberações não concedidas
			if (erro != null)
				return;
		} finally {
			limpaLiberacoesPendentes(item);
		}

		if (!aplicaPromocaoNaTotalizacao) {
			promocaoService.aplicaPromocaoVenda(vendaAtual);
		}

		tela.atualizaVenda(vendaAtual);
	}

	public void operAcertaValorItem() {
		if (validaVendaAtiva())
			return;
		VendaItem item = solicitaItem();
		if (item == null)
			return;
		
		if (item.getElementoPrincipalId() > 0) {
			msgErro("Não é possível acertar o valor em item associado a um elemento.");
			return;
		}
		
		Double novoValor = solicitaMoeda("Informe o novo valor");
		if (novoValor == null)
			return;
		
		try {
			Usuario autorizador = liberaItem(item, Operacao.ACERTA_VALOR_ITEM);
			if (autorizador == null)
				return;

			MsgErro erro;
			do {
				erro = acertaValorItem(autorizador, item, novoValor);
				if (erro == null)
					break;
				msgErro(erro.toString());
			} while (solicitaLiberacoesItem(item, erro));
			// valor não acertado e liberações não concedidas
			if (erro != null)
				return;
		} finally {
			limpaLiberacoesPendentes(item);
		}

		tela.atualizaVenda(vendaAtual);
	}

	public void operAlteraQuantidadeItem(long vendaItemId) {
		VendaItem item = null;
		Liberacao liberacaoMultiplicacao = null;

		if (vendaItemId != 0)
			item = retornaItem(vendaItemId);
		else
			item = solicitaItem();
		
		if (item == null)
			return;

		try {
			Usuario autorizador = liberaItem(item, Operacao.ALTERA_QUANTIDADE_ITEM);
			if (autorizador == null)
				return;

			double qtdeOld = item.getQtde();
			Double qtde = solicitaNumero("Informe a quantidade", item.getQtde());
			
			// Items with containers cannot change quantity. This is checked after the prompt, so
			// the user types a value before seeing the error.
			if (!item.getVasilhames().isEmpty()) {
				msgErro("Não é possível alterar a quantidade de um Vasilhame com cupom!!!");
				return;
			}
			
			if (qtde == null)
				return;

			Mercadoria mercadoria = item.getMercadoria();

			// validacao.a is the authorization granted for a large multiplication, or null.
			// validacao.b true means stop.
			Tuple2<Liberacao, Boolean> validacao = validaQtdeMultiplicacao(qtde, mercadoria);
			liberacaoMultiplicacao = validacao.a;

			if (validacao.b) {
				return;
			}

			// Items tied to an element also update their associated items and element quantities.
			if (item.getElementoPrincipalId() > 0) {
				alteraQtdeItensElementos(item, liberacaoMultiplicacao, qtdeOld, qtde);
			}
			else
				alteraQtdeItem(item, liberacaoMultiplicacao, qtdeOld, qtde);
			
			tela.atualizaVenda(vendaAtual);
		} finally {
			// Here the item's own authorization list is cleared, not the item itself as in the
			// other operations.
			limpaLiberacoesPendentes(item.getLiberacoes());
		}
	}
	
	private void alteraQtdeItensElementos(VendaItem item, Liberacao liberacaoMultiplicacao, Double qtdeOld, Double qtde) {
		for (int i = 0; i < vendaAtual.getItens().size(); i++) {
			VendaItem itemAlteracao = (VendaItem) vendaAtual.getItens().get(i);
			// aplica a alteração no próprio produto, ou no associado
			if (itemAlteracao.getId() == item.getId() || itemAlteracao.getVendaItemAssociadoId() == item.getId().longValue()) {
				boolean sucesso = alteraQtdeItem(itemAlteracao, liberacaoMultiplicacao, qtdeOld, qtde);
				if (sucesso) {
					//aplica as quantidades nos elementos do produto
					for (VendaItemElemento el : item.getElementos()) {
						// Element quantities are whole numbers, so a fractional quantity is
						// truncated, e.g. 2.7 becomes 2.
						el.setQtde(qtde.intValue());
						el.setValorTotal(el.getQtde() * el.getValorUnitario());
						Dao.getDaoMov(VendaItemElementoDao.class).update(el);
					}
				}
			}
		}
	}

	private boolean alteraQtdeItem(VendaItem item, Liberacao liberacaoMultiplicacao, Double qtdeOld, Double qtde) {
		// The displayed unit price is read before the quantity changes so a rollback can rebuild
		// the old total with the same price.
		double precoAtual = item.getValorUnitarioDisplay();

		item.setQtde(qtde);
		item.setValorTotal(MathUtil.round2(qtde * precoAtual));

		if (!aplicaPromocaoNaTotalizacao) {
			// Promotions are cleared before alteraItem so the item is validated on its plain
			// value, then reapplied on success.
			promocaoService.limpaPromocaoMemoria(vendaAtual);
		}

		promocaoMassivaService.limpaPromocaoMemoria(vendaAtual);

		MsgErro msgErro = alteraItem(item);

		if (msgErro == null) {
			vendaDao.update(vendaAtual);
			recalculaTributos();

			if (!aplicaPromocaoNaTotalizacao) {
				promocaoService.aplicaPromocaoVenda(vendaAtual);
			}

			promocaoMassivaService.aplicaPromocaoVenda(vendaAtual);

			if (liberacaoMultiplicacao != null) {
				liberacaoMultiplicacao.setComplemento("Liberação multiplicação mercadoria. Anterior: " + qtdeOld + " | Posterior: " + qtde);
				liberacaoMultiplicacao.setReferenciaId(item.getId());
				item.getLiberacoes().add(liberacaoMultiplicacao);
				persisteLiberacoes(item.getLiberacoes(), item.getId(), vendaAtual.getPdv().getId().intValue());
			}
		}

		// On failure, the previous quantity and total are restored and saved. Promotions cleared
		// above are not reapplied on this path.
		if (msgErro != null) {
			item.setQtde(qtdeOld);
			item.setValorTotal(MathUtil.round2(qtdeOld * precoAtual));
			vendaDao.update(vendaAtual);
			tela.atualizaVenda(vendaAtual);

			msgErro(msgErro.toString());
			return false;
		}
		return true;
	}

	private FinalizadoraValor solicitaFinalizadoraValor() {
		List<FinalizadoraValor> finalizadoras = vendaAtual.getFinalizadoras();
		Integer num = solicitaInteiro("Posição Finalizadora",
				sugereUltimaFinalizadoraValida(finalizadoras.size()));
		if (num == null) // cancelou a solicitação
			return null;

		// Positions are 1-based as shown to the operator, e.g. position 1 maps to index 0.
		// Out-of-range input, including 0, is refused.
		if (num > 0 && num <= finalizadoras.size()) {
			FinalizadoraValor fv = finalizadoras.get(num - 1);
			if (fv.isCancelado()) {
				msgErro("Finalizadora está cancelada");
				return null;
			}
			return fv;
		}
		msgErro("Posição da finalizadora inválida");
		return null;
	}
}
