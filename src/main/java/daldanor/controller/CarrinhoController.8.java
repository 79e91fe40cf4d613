package daldanor.controller;
import daldanor.common.log.DaldanorLogger;
import daldanor.common.log.TagPdv;
import daldanor.common.utils.MathUtil;
import daldanor.common.utils.StringUtil;
import daldanor.common.utils.Utils;
import daldanor.daos.PdvLocalDao;
import daldanor.daos.VendaDao;
import daldanor.entidades.DispositivoEntrada;
import daldanor.entidades.FinalizadoraValor;
import daldanor.entidades.Operacao;
import daldanor.entidades.PdvLocal;
import daldanor.entidades.PdvStatus;
import daldanor.entidades.TipoCompVendaItem;
import daldanor.entidades.TipoDado;
import daldanor.entidades.Usuario;
import daldanor.entidades.Venda;
import daldanor.pdv.EntradaDado;
import daldanor.pdv.Initializable;
import daldanor.pdv.MsgErro;
import daldanor.pdv.workflow.TipoEventoWorkFlow;
import daldanor.service.VendaService;
import java.util.List;

public class CarrinhoController extends BaseController implements Initializable {

	protected Venda vendaAtual;
	private PdvLocal pdvLocal;

	private VendaDao vendaDao;
	private PdvLocalDao pdvLocalDao;
	private VendaService vendaService;
	private boolean multiplicandoItem;
	private boolean teclaBalanca;
	private double qtdeInformada = 1.0d;
	
	public void operDescontoFinalizadora() {
		if (validaVendaAtiva())
			return;

		FinalizadoraValor fv = solicitaFinalizadoraValor();
		if (fv == null)
			return;

		String texto = solicitaFormaAcresDesc(true);
		Double desconto = solicitaMoeda(texto);
		double percentual = 0d;

		if (desconto == null)
			return;

		if (desconto < 0d) {
			msgErro("Valor do desconto deve ser maior que zero");
			return;
		}

		if (tipoAcresDesc == 2) { // desconto percentual

			percentual = desconto;
			// Percentages up to 999.99 are accepted, so a discount above 100 percent of the value
			// is not rejected here.
			if (desconto > 999.99) {
				msgErro("Desconto não permitido para o valor inserido");
				return;
			}

			// Percent input becomes a money amount on the finalizadora value, e.g. 10 on a value
			// of 55.00 gives round2(5.5) = 5.50; percentual keeps the 10 for the sale record.
			desconto = MathUtil
					.round2((desconto / 100d) * fv.getValor());
		}

		try {

			Usuario autorizador = liberaFinalizadora(fv, Operacao.DESCONTO_FINALIZADORA);
			if (autorizador == null)
				return;

			MsgErro erro;
			// Each failed attempt shows the error and asks for further authorisations; the loop
			// ends when the discount applies or the user declines, and a leftover error aborts
			// before the sale is changed.
			do {
				erro = aplicaDescontoFinalizadora(autorizador, fv,
						desconto, percentual);
				if (erro == null)
					break;

				msgErro(erro.toString());

				// Se passou aqui (entrou no loop) é porque deu algum erro. Se o
				// usuário cancelar permissão a rotina sai.
			} while (solicitaLiberacoesFinalizadora(fv, erro));

			if (erro != null)
				return;

		} finally {
			// Pending authorisations are cleared on every exit path, including the early returns,
			// so they cannot carry over to another operation.
			limpaLiberacoesPendentes(fv.getLiberacoes());
		}

		vendaService.setVendaDesconto(vendaAtual, desconto, percentual, false, 
				TipoCompVendaItem.DESCONTOFINALIZADORA, String.valueOf(fv.getId()),true);
		vendaDao.update(vendaAtual);

		tela.atualizaVenda(vendaAtual);
	}

	public void operAcrescimoFinalizadora() {
		if (validaVendaAtiva())
			return;

		FinalizadoraValor fv = solicitaFinalizadoraValor();
		if (fv == null)
			return;

		String texto = solicitaFormaAcresDesc(false);
		Double acrescimo = solicitaMoeda(texto);
		boolean acrescimoPercentual = tipoAcresDesc == 2;
		double percentual = 0d;

		if (acrescimo == null)
			return;

		if (acrescimo < 0d) {
			msgErro("Valor do acréscimo deve ser maior que zero");
			return;
		}

		if (acrescimoPercentual) {

			percentual = acrescimo;
			// Unlike the discount, the percentage increase has no upper limit.
			acrescimo = MathUtil
					.round2((acrescimo / 100d) * fv.getValor());
		}

		try {

			Usuario autorizador = liberaFinalizadora(fv, Operacao.ACRESCIMO_FINALIZADORA);
			if (autorizador == null)
				return;

			MsgErro erro;
			do {
				erro = aplicaAcrescimoFinalizadora(autorizador, fv,
						acrescimo, percentual);
				if (erro == null)
					break;

				msgErro(erro.toString());

				// Se passou aqui (entrou no loop) é porque deu algum erro. Se o
				// usuário cancelar permissão a rotina sai.
			} while (solicitaLiberacoesFinalizadora(fv, erro));

			if (erro != null)
				return;

		} finally {

			limpaLiberacoesPendentes(fv.getLiberacoes());
		}

		vendaService.setVendaAcrescimo(vendaAtual, acrescimo,
				percentual, TipoCompVendaItem.ACRESCIMOFINALIZADORA, String.valueOf(fv.getId()), true);
		vendaDao.update(vendaAtual);

		tela.atualizaVenda(vendaAtual);
	}

	public void operCancelaFinalizadora(long finalizadoraValorId) {
		PdvStatus pdvStatusAtual = null;
		
		if (validaVendaAtiva()) 
			return;


		FinalizadoraValor fv = null;
		// A non-zero id selects the finalizadora from the sale after confirmation; if no id
		// matches, fv stays null and fv.getLiberacoes() in the finally block throws.
		if (finalizadoraValorId != 0) {

			boolean confirma = confirma("Deseja realmente cancelar a finalizadora?");
			if (!confirma)
				return;

			for (FinalizadoraValor vi : vendaAtual.getFinalizadoras()) {
				if (vi.getId().longValue() == finalizadoraValorId) {
					fv = vi;
					break;
				}
			}

		} else {

			fv = solicitaFinalizadoraValor();
			if (fv == null)
				return;

		}

		try {
			Usuario autorizador = liberaFinalizadora(fv, Operacao.CANCELA_FINALIZADORA);
			if (autorizador == null)
				return;
			cancelaFinalizadora(autorizador, fv);
		} finally {
			limpaLiberacoesPendentes(fv.getLiberacoes());
		}
		
		// With no active finalizadora left, the sale goes back to item registration and sale-level
		// increases and discounts are cleared, but only when it was not already registering items.
		if (vendaAtual.getFinalizadoras().isEmpty() || !temFinalizadoraValida()) {
			// Caso não exista mais finalizadoras válidas, deve-se voltar para o registrando item
			
			pdvStatusAtual = PdvStatus.REGISTRANDO_FINALIZADORA;
			if(pdvDaldanor.getStatus().contains(pdvStatusAtual))
				pdvDaldanor.removeStatus(pdvStatusAtual);
			
			pdvStatusAtual = PdvStatus.REGISTRANDO_ITEM;
			if(!pdvDaldanor.getStatus().contains(pdvStatusAtual)) {
				
				zeraAcrescimoDescontoVenda();
	
				pdvDaldanor.adicionaStatus(pdvStatusAtual);
				display(pdvStatusAtual.getDescricao().toUpperCase());
				limpaDados();	
			}
		}
		
		tela.atualizaVenda(vendaAtual);
	}
	/**
	 * Indica se a venda atual possui alguma finalizadora não cancelada. 
	 * @return boolean status
	 */
	public boolean temFinalizadoraValida() {		
		for (FinalizadoraValor finalizadora : vendaAtual.getFinalizadoras()) {
			if(finalizadora.isCancelado() == false) {
				return true;
			}
		}		
		return false;
	}
	
	/**
	 * Pacote para registro de dados relacionado a gestão do registro do item. 
	 * @param pct
	 * @return boolean status
	 */
	public boolean pacoteRegistroDadosItem(EntradaDado.Dado pct) {		
		teclaBalanca = pct.operacao == Operacao.BALANCA;
		// The BALANCA key counts as a confirming key only when the scale is not automatic; with an
		// automatic scale only ENTRA registers the typed code.
		Operacao[] operacoes = new Operacao[teclaBalanca && !balancaAutomatica ? 2 : 1];
		operacoes[0] = Operacao.ENTRA;
		if(teclaBalanca && !balancaAutomatica) {
			operacoes[1] = Operacao.BALANCA;
		}
		
		if(Utils.in(pct.operacao, (Object[])operacoes)) {		

			if(!StringUtil.nullOrEmpty(pct.asString())) {
				// A quantity of 0 is passed when no multiplication is pending; registraItem is
				// left to decide the default quantity.
				operRegistraItem(pct.asString(), multiplicandoItem ? qtdeInformada : 0d, pct.dispositivo);
				return true;
			}
			
		} else if(pct.operacao == Operacao.VEZES) {
			
            // The quantity typed before VEZES is kept in qtdeInformada and the loop keeps asking
            // for a code until ENTRA registers it, ESC abandons it, or a description lookup is
            // chosen.
            qtdeInformada = pct.asDouble();					              
            do {
                pct = leEntrada(qtdeInformada + "x Cod/Mercadoria");
                if(pct.operacao == Operacao.ENTRA) {					
					PacoteRegistraItem pacoteRegistraItem = new PacoteRegistraItem();
					pacoteRegistraItem.setCodigo(pct.asString());
					pacoteRegistraItem.setQtde(qtdeInformada);
					pacoteRegistraItem.setDispositivo(pct.dispositivo);
                    doRegistraItem(pacoteRegistraItem);
                    // Marking the packet as ESC after registering keeps callers that inspect it
                    // from treating the same input as a new entry.
                    pct.operacao = Operacao.ESC;
                    qtdeInformada = 1.0;
                    return true;
                } else if(pct.operacao == Operacao.ESC) {
					qtdeInformada = 1.0;
					return false;
				}
            } while(pct.operacao != Operacao.CONSULTA_MERCADORIA_DESCRICAO);
			
			// multiplicandoItem stays true only while the description lookup runs, so an item
			// registered from there gets qtdeInformada instead of quantity 0.
			multiplicandoItem = true;
			operacoesController.operConsultaMercadoriaDescricao();
			multiplicandoItem = false;
			return true;
            
		} else if(pct.operacao == Operacao.REGISTRA_ITEM) {
			String codigo = pct.asString();
			operRegistraItem(codigo, 0.0d, pct.dispositivo);
			return true;
		}
		
		if(pct.operacao == Operacao.ESC) {
			qtdeInformada = 1.0;
		}
		
		return false;
	}
	/**
	 * Pacote para registro de dados relacionado ao recebimento de dados da comanda. 
	 * @param pct
	 * @return boolean status
	 */
	public boolean pacoteRegistroDadosPedido(EntradaDado.Dado pct) {
		if(pct.operacao == Operacao.ENTRA) {
			carrinhoController.operCarregaPedidoComanda(pct.asString());			
			return true;
		}
		// The pedido is handed to carrinhoController, not handled by this instance directly; only
		// ENTRA consumes the packet, every other operation returns false so the caller can route
		// it elsewhere.
		return false;
	}

	public boolean operRegistraItem(String codigo, double qtde, DispositivoEntrada dispositivo) {
		DaldanorLogger.logDebugger(TagPdv.REGISTRANDO_ITEM, "Início da rotina de registrando item.");
		boolean ret;   
		
		PacoteRegistraItem pacote = new PacoteRegistraItem();
		pacote.setCodigo(codigo);
		pacote.setQtde(qtde);
		pacote.setDispositivo(dispositivo);
		
		ret = doRegistraItem(pacote);
		
        qtde = 1.0d;
        // Every registration attempt, successful or not, resets the pending multiplier to 1 so it
        // never leaks into the next item.
        qtdeInformada = 1.0;

		DaldanorLogger.logDebugger(TagPdv.REGISTRANDO_ITEM, "Fim da rotina de registrando item.");
		return ret;
	}

	private String solicitaMercadoria() {
		EntradaDado.Dado dado = solicitaDado(
				"Informe o código da mercadoria:",
				TipoDado.NUMERO, (List) null);

		if (dado.isEsc())
			return null;

		return dado.asString();
	}

	// retorna se o item foi registrado
	private boolean doRegistraItem(PacoteRegistraItem dadoRegistraItem) {
		boolean ret = false;

		try {

			ret = registraItem(dadoRegistraItem);							
			// Any exception from registering or from the suggested-item step is only logged and
			// the item counts as not registered.
			registraMercadoriaSugerida();
		} catch (Exception e) {
			DaldanorLogger.error(e);
		}

		// When registration fails on a sale with no items, the empty sale is discarded, the
		// previous COO restored and the open-coupon and registering statuses dropped, so the
		// terminal returns to idle.
		if(!ret) {
			display("REGISTRANDO ITEM");
			tela.limpaCamposItem();
			if(vendaAtual == null) {
				pdvLocal.limpaContexto(); 
				notificaEvento(TipoEventoWorkFlow.CANCELAMENTO_VENDA_APOS, null);				
			} else {
				if(vendaAtual.getItens().isEmpty()) {
					pdvLocal.limpaContexto();
					removeVenda(vendaAtual);
					pdvDaldanor.setCooAnterior();
					vendaAtual = null; 
					removeStatus(PdvStatus.CUPOM_ABERTO);
					removeStatus(PdvStatus.REGISTRANDO_ITEM);				
					notificaEvento(TipoEventoWorkFlow.CANCELAMENTO_VENDA_APOS, null);
				}	
			}	
		}
		
		return ret;
	}

	private void verificaVendaAtiva() {
		// Recovers the case where the controller holds a sale but the persisted PdvLocal lost its
		// active sale reference, writing it back to storage.
		if (vendaAtual == null || pdvLocal.getVendaAtiva() != null)
			return;

		DaldanorLogger.error("ERRO GRAVE DETECTADO: VENDA ATIVA NULL, EFETUANDO CORREÇÃO");
		pdvLocal.setVendaAtiva(vendaAtual);
		pdvLocalDao.update(pdvLocal);
	}
}
