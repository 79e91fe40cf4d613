/*
 * Forwards point-of-sale workflow events to a native TopCash library loaded through JNA, turning
 * cash-drawer, receipt, item, payment, scale and change events into calls on that library. The
 * constructor checks the server and port, loads the library and calls TOPCASH_Inicializacao. Only
 * a return of 1 sets servOK, and every private notifier returns early while servOK is false.
 * controle lists the events this workflow subscribes to, and doNotificaEventoLocal sends each one
 * to its notifier, logging any exception. Before totalization, an optional HTTP endpoint decides
 * whether the sale may proceed; if it refuses, the sale waits for escape or an authorizer.
 */
package daldanor.pdv.workflow;

import daldanor.common.log.DaldanorLogger;
import daldanor.common.log.TagPdv;
import daldanor.common.persistance.Dao;
import daldanor.common.serializer.DaldanorGson;
import daldanor.common.tuples.Tuple2;
import daldanor.common.utils.StringUtil;
import daldanor.common.utils.TiposUtl;
import daldanor.controller.CarrinhoController;
import daldanor.controller.TipoStatusCliente;
import daldanor.daos.FinalizadoraValorDao;
import daldanor.entidades.Configs;
import daldanor.entidades.DispositivoEntrada;
import daldanor.entidades.Finalizadora;
import daldanor.entidades.FinalizadoraValor;
import daldanor.entidades.Mercadoria;
import daldanor.entidades.Operacao;
import daldanor.entidades.PdvLocal;
import daldanor.entidades.PdvValor;
import daldanor.entidades.Usuario;
import daldanor.entidades.Venda;
import daldanor.entidades.VendaItem;
import daldanor.entidades.servicos.ConfigServicoSeguranca;
import daldanor.pdv.EntradaDado;
import daldanor.pdv.PdvDaldanor;
import daldanor.pdv.workflow.vos.PacoteConsultaMercadoria;
import daldanor.service.ConfigService;
import daldanor.tela.AcaoBotao;
import daldanor.tela.Tela;

import com.google.gson.JsonObject;
import com.sun.jna.Library;
import com.sun.jna.Native;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class WorkFlowTopSistemas extends WorkFlowServiceLocal {
	/**
	 * Stays null when the library fails to load; the constructor only calls the initialization
	 * when it is non-null.
	 */
	private TopCash topCash;
	/**
	 * True only when TOPCASH_Inicializacao returned 1; it guards every notifier, so with false all
	 * library calls are skipped.
	 */
	private boolean servOK;
	private PdvLocal pdvLocal;
	/**
	 * Base URL for the release check; the PDV code is appended directly to it. It also decides the
	 * flag passed when registering TOTALIZACAO_VENDA_ANTES.
	 */
	private String servidorCarrinho;
	/**
	 * Command line run on the "inicia_operacao" action when it is not empty.
	 */
	private String comandoExecucaoVideoTelaInicial;
	/**
	 * Number of product-code digits kept from a scale label; read once at construction.
	 */
	private int configQtdeDigitosBalanca;

	public WorkFlowTopSistemas(ConfigServicoSeguranca config) {

		// Returning here or at the port check leaves servOK false, so each later notification
		// becomes a no-op.
		if (StringUtil.nullOrEmpty(config.getServidor())) {
			DaldanorLogger.error("Faltando configurar o endereço do Servidor para TopSistemas");
			return;
		}

		if (config.getPorta() <= 0) {
			DaldanorLogger.error("Faltando configurar porta para TopSistemas");
			return;
		}

		// Must run before the initialization call below, which needs topCash.
		inicializaLib();

		if (topCash != null) {
			int resp = topCash.TOPCASH_Inicializacao(config.getServidor(), config.getPorta(),
					pdvDaldanor.getPdv().getCodigo());
			// Any return other than 1, including 0 or negative, leaves the integration disabled.
			servOK = resp == 1;
			DaldanorLogger.logDebugger(TagPdv.TOP_SISTEMAS, servOK ? "Serviço iniciado" : "Serviço não iniciado");
		}

		pdvLocal = pdvDaldanor.getPdvLocal();
		servidorCarrinho = config.getServidorApiVerificaPagamento();
		comandoExecucaoVideoTelaInicial = config.getComandoExecucaoVideo();
		configQtdeDigitosBalanca = ConfigService.getInstance().asInt(Configs.BAL_NUMERO_DIGITOS);
	}

	private void inicializaLib() {
		try {
			// JNA resolves the platform-specific file name for "Cash" and binds the TopCash
			// interface methods to the library's exported functions by name.
			topCash = Native.loadLibrary("Cash", TopCash.class);
		} catch (Exception e) {
			DaldanorLogger.error("Falha ao carrega biblioteca da TopSistemas.", e);
		}

	}

	@Override
	protected List<WorkFlowEvento> controle() {
		// The third argument is true only for application shutdown, cash closing and, when a cart
		// server is set, the pre-totalization check.
		List<WorkFlowEvento> ret = new ArrayList();

		ret.add(new WorkFlowEvento(TipoEventoWorkFlow.ENCERRAMENTO_APLICACAO, null, true));
		ret.add(new WorkFlowEvento(TipoEventoWorkFlow.ABERTURA_CAIXA_APOS, null, false));
		ret.add(new WorkFlowEvento(TipoEventoWorkFlow.FECHAMENTO_CAIXA_ANTES, null, true));
		ret.add(new WorkFlowEvento(TipoEventoWorkFlow.REFORCO_CAIXA_APOS, null, false));
		ret.add(new WorkFlowEvento(TipoEventoWorkFlow.SANGRIA_CAIXA_APOS, null, false));
		ret.add(new WorkFlowEvento(TipoEventoWorkFlow.REDUCAOZ_APOS, null, false));

		ret.add(new WorkFlowEvento(TipoEventoWorkFlow.ABERTURA_VENDA_ANTES, null, false));
		ret.add(new WorkFlowEvento(TipoEventoWorkFlow.ABERTURA_VENDA_APOS, null, false));
		ret.add(new WorkFlowEvento(TipoEventoWorkFlow.CANCELAMENTO_VENDA_APOS, null, false));
		ret.add(new WorkFlowEvento(TipoEventoWorkFlow.IDENTIFICA_CLIENTE_CRM_ANTES, null, false));
		ret.add(new WorkFlowEvento(TipoEventoWorkFlow.DESCONTO_TOTAL_APOS, null, false));
		ret.add(new WorkFlowEvento(TipoEventoWorkFlow.IDENTIFICA_VENDEDOR_APOS, null, false));
		ret.add(new WorkFlowEvento(TipoEventoWorkFlow.IDENTIFICA_AUTORIZADOR_APOS, null, false));
		ret.add(new WorkFlowEvento(TipoEventoWorkFlow.ACRESCIMO_TOTAL_APOS, null, false));
		ret.add(new WorkFlowEvento(TipoEventoWorkFlow.CANCELAMENTO_ITEM_APOS, null, false));
		ret.add(new WorkFlowEvento(TipoEventoWorkFlow.REGISTRO_ITEM_ANTES, null, false));
		ret.add(new WorkFlowEvento(TipoEventoWorkFlow.CONSULTA_ITEM_APOS, null, false));
		ret.add(new WorkFlowEvento(TipoEventoWorkFlow.DESCONTO_ITEM_APOS, null, false));
		ret.add(new WorkFlowEvento(TipoEventoWorkFlow.ITEM_NAO_CADASTRADO, null, false));
		ret.add(new WorkFlowEvento(TipoEventoWorkFlow.ACRESCIMO_ITEM_APOS, null, false));
		ret.add(new WorkFlowEvento(TipoEventoWorkFlow.TOTALIZACAO_VENDA_APOS, null, false));
		ret.add(new WorkFlowEvento(TipoEventoWorkFlow.REGISTRO_FINALIZADORA_APOS, null, false));
		ret.add(new WorkFlowEvento(TipoEventoWorkFlow.REGISTRO_TROCO, null, false));
		ret.add(new WorkFlowEvento(TipoEventoWorkFlow.ABERTURA_GAVETA_APOS, null, false));
		ret.add(new WorkFlowEvento(TipoEventoWorkFlow.NOTIFICA_PESO, null, false));
		ret.add(new WorkFlowEvento(TipoEventoWorkFlow.ENCERRAMENTO_VENDA_APOS_2, null, false));

		// With servidorCarrinho null this entry is registered with false; isLiberado also treats
		// an empty value as released.
		ret.add(new WorkFlowEvento(TipoEventoWorkFlow.TOTALIZACAO_VENDA_ANTES, null, servidorCarrinho != null));

		return ret;
	}

	@Override
	protected boolean doNotificaEventoLocal(TipoEventoWorkFlow evento, Object valorInformado) {

		DaldanorLogger.logDebugger(TagPdv.TOP_SISTEMAS, "evento " + evento);

		// Failed casts of valorInformado and errors from the native calls are caught and logged,
		// and the method still returns true.
		try {
			switch (evento) {
			case ENCERRAMENTO_APLICACAO:
				notificaEvento(4);
				return true;
			case ABERTURA_CAIXA_APOS:
				notificaAberturaCaixa(valorInformado);
				return true;
			case FECHAMENTO_CAIXA_ANTES:
				notificaFechamentoCaixa();
				return true;
			case REFORCO_CAIXA_APOS:
				notificaReforcoCaixa(valorInformado);
				return true;
			case SANGRIA_CAIXA_APOS:
				notificaSangriaCaixa(valorInformado);
				return true;
			case REDUCAOZ_APOS:
				notificaEvento(2);
				return true;
			// The receipt is opened first so that the client and salesman identifications that
			// follow refer to it.
			case ABERTURA_VENDA_APOS:
				notificaAberturaCupom();
				notificaIdentificaCliente();
				notificaIdentificaVendedor();
				return true;
			case ENCERRAMENTO_VENDA_APOS_2:
				notificaFechamentoCupom(valorInformado);
				return true;
			case CANCELAMENTO_VENDA_APOS:
				notificaCancelamentoCupom(valorInformado);
				return true;
			case IDENTIFICA_CLIENTE_CRM_APOS:
				// A null value means no client was identified, so nothing is sent; the CPF/CNPJ
				// itself comes from the PdvLocal context.
				if (valorInformado != null)
					notificaIdentificaCliente();
				return true;
			case DESCONTO_TOTAL_APOS:
				notificaDescontoCupom(valorInformado);
				return true;
			case IDENTIFICA_AUTORIZADOR_APOS:
				notificaIdentificaAutorizador(valorInformado);
				return true;
			case ACRESCIMO_TOTAL_APOS:
				notificaAcrescimoCupom(valorInformado);
				return true;
			case CANCELAMENTO_ITEM_APOS:
				notificaCancelamentoItem(valorInformado);
				return true;
			case REGISTRO_ITEM_ANTES:
				notificaInclusaoItem(valorInformado);
				return true;
			case CONSULTA_ITEM_APOS:
				notificaConsultaItem(valorInformado);
				return true;
			case DESCONTO_ITEM_APOS:
				notificaDescontoItem(valorInformado);
				return true;
			case ITEM_NAO_CADASTRADO:
				notificaItemNaoCadastrado(valorInformado);
				return true;
			case ACRESCIMO_ITEM_APOS:
				notificaAcrescimoItem(valorInformado);
				return true;
			// This is the only case whose result can be false, which happens when the service is
			// down or the sale is not released.
			case TOTALIZACAO_VENDA_ANTES:
				return notificaSubTotalAntes(valorInformado);
			case TOTALIZACAO_VENDA_APOS:
				notificaSubTotal(valorInformado);
				return true;
			case REGISTRO_FINALIZADORA_APOS:
				notificaPagamento(valorInformado);
				return true;
			case REGISTRO_TROCO:
				notificaTroco(valorInformado);
				return true;
			case ABERTURA_GAVETA_APOS:
				notificaAberturaGaveta();
				return true;
			case NOTIFICA_PESO:
				notificaPesoBalanca(valorInformado);
				return true;
			}
		} catch (Exception e) {
			DaldanorLogger.error("Erro evento TopSistemas: " + evento, e);
		}

		// Events without a case here, and events that threw, also report true.
		return true;
	}

	@Override
	protected void doAcaoLocal(AcaoBotao ab) {
		String acao = ab.getAcao();
		DaldanorLogger.logDebugger(TagPdv.SELF, "Início ação local: " + acao);

		switch (acao) {

		case "inicia_operacao":
			if (!StringUtil.nullOrEmpty(comandoExecucaoVideoTelaInicial)) {
				Process exec;
				try {
					// waitFor blocks this action until the command exits, so the status change
					// below happens only after the video process ends.
					exec = Runtime.getRuntime().exec(comandoExecucaoVideoTelaInicial);
					exec.waitFor();
				} catch (Exception e) {
					DaldanorLogger.error("Classe = " + this.toString() + " / metodo = notificaSubTotalAntes ", e);
					e.printStackTrace();
				}
			}

			pdvDaldanor.setStatusCliente(TipoStatusCliente.SYS_PAINEL_PRIMEIRA_MERCADORIA);
			break;
		}
		DaldanorLogger.logDebugger(TagPdv.SELF, "Fim ação local: " + acao);
	}

	private Usuario operadorAtivo() {
		// Reads the active operator from the PdvDaldanor singleton rather than the cached pdvLocal
		// field.
		return PdvDaldanor.get().getPdvLocal().getOperadorAtivo();
	}

	private int digitado(DispositivoEntrada disp) {
		// Returns 1 only for keyboard entry; null and every other device give 0.
		if (disp != null && disp == DispositivoEntrada.TECLADO)
			return 1;

		return 0;
	}

	private int decodeFinalizadora(Finalizadora finalizadora) {
		// Credit and debit cards share code 3, and all four voucher types share 6. Any type not
		// listed, such as one added later, maps to 99.
		switch (finalizadora.getTipo()) {

		case DINHEIRO:
			return 1;
		case CARTAO_CREDITO:
		case CARTAO_DEBITO:
			return 3;
		case CHEQUE_VISTA:
			return 4;
		case CHEQUE_PRE:
			return 5;
		case VALE_ALIMENTACAO:
		case VALE_REFEICAO:
		case VALE_PRESENTE:
		case VALE_COMBUSTIVEL:
			return 6;
		case CONTRAVALE:
			return 7;
		default:
			return 99;
		}
	}

	private void notificaAberturaCaixa(Object valorInformado) {
		if (!servOK)
			return;
		Usuario oper = pdvLocal.getOperadorAtivo();
		PdvValor pv = (PdvValor) valorInformado;
		topCash.TOPCASH_AberturaCaixa(String.valueOf(oper.getCodigo()), oper.getNome(), pv.getValor());
	}

	private void notificaFechamentoCaixa() {
		if (!servOK)
			return;
		FinalizadoraValorDao dao = Dao.getDaoMov(FinalizadoraValorDao.class);
		// Uses the financial date when it is set and falls back to the fiscal date, listing
		// balances only for the active operator.
		List<Tuple2<Finalizadora, Double>> saldos = dao.listaSaldoFinalizadoras(
				pdvLocal.getDataFinanceira() == null ? pdvLocal.getDataFiscal() : pdvLocal.getDataFinanceira(),
				operadorAtivo());

		double valor = 0;

		// The closing value is the sum of all balances; for example, balances of 100.0 and 50.5
		// send 150.5.
		for (Tuple2<Finalizadora, Double> f : saldos) {
			valor += f.b;
		}

		Usuario oper = pdvLocal.getOperadorAtivo();
		topCash.TOPCASH_FechamentoCaixa(String.valueOf(oper.getCodigo()), oper.getNome(), valor);
	}

	private void notificaReforcoCaixa(Object valorInformado) {
		if (!servOK)
			return;
		Usuario oper = pdvLocal.getOperadorAtivo();
		PdvValor pv = (PdvValor) valorInformado;
		topCash.TOPCASH_FundoCaixa(String.valueOf(oper.getCodigo()), oper.getNome(), pv.getValor());
	}

	private void notificaSangriaCaixa(Object valorInformado) {
		if (!servOK)
			return;
		// This event carries a list rather than a single PdvValor, and its values are summed; an
		// empty list sends 0.
		List<PdvValor> sangrias = (List<PdvValor>) valorInformado;
		double valor = 0;

		for (PdvValor pv : sangrias)
			valor += pv.getValor();

		Usuario oper = pdvLocal.getOperadorAtivo();
		topCash.TOPCASH_SangriaCaixa(String.valueOf(oper.getCodigo()), oper.getNome(), valor);
	}

	private void notificaEvento(int evento) {
		if (!servOK)
			return;
		// The dispatcher passes 4 on application shutdown and 2 after reduction Z. The description
		// is always empty.
		topCash.TOPCASH_EventoPdv(evento, "");
	}

	private void notificaAberturaCupom() {
		if (!servOK)
			return;
		// Reads the COO from the active sale, so a sale must already be open when this runs.
		int coo = pdvLocal.getVendaAtiva().getCoo();
		Usuario oper = pdvLocal.getOperadorAtivo();
		topCash.TOPCASH_AberturaCupom(String.valueOf(coo), oper.getNome());
	}

	private void notificaFechamentoCupom(Object valorInformado) {
		if (!servOK)
			return;
		Usuario oper = pdvLocal.getOperadorAtivo();
		Venda venda = (Venda) valorInformado;
		topCash.TOPCASH_FechamentoCupom(String.valueOf(venda.getCoo()), oper.getNome(), venda.getValorLiquido());
	}

	private void notificaCancelamentoCupom(Object valorInformado) {
		if (!servOK)
			return;
		Venda venda = (Venda) valorInformado;
		// A null sale sends nothing.
		if (venda != null) {
			Usuario oper = pdvLocal.getOperadorAtivo();
			// Both branches send the canceled COO and the net value; only the native function
			// chosen depends on whether the sale was still open when it was canceled.
			if (venda.isCanceladoAberto())
				topCash.TOPCASH_CancelamentoVenda(String.valueOf(venda.getCooCancelado()), oper.getNome(),
						venda.getValorLiquido());
			else
				topCash.TOPCASH_CancelamentoCupom(String.valueOf(venda.getCooCancelado()), oper.getNome(),
						venda.getValorLiquido());
		}
	}

	private void notificaIdentificaCliente() {
		if (!servOK)
			return;
		PdvLocal pl = pdvDaldanor.getPdvLocal();
		String cpfCnpj = pl.getCtxCpfCnpjCliente();
		// Only called when a CPF/CNPJ is present in the context; the name is sent as it stands,
		// even if it is null.
		if (!StringUtil.nullOrEmpty(cpfCnpj))
			topCash.TOPCASH_IdentificacaoCliente(cpfCnpj, pl.getCtxNomeCliente());
	}

	private void notificaDescontoCupom(Object valorInformado) {
		if (!servOK)
			return;

		Venda venda = (Venda) valorInformado;
		Usuario oper = pdvLocal.getOperadorAtivo();
		// The percentage argument is always 0, and only the absolute discount value is sent.
		topCash.TOPCASH_DescontoCupom(String.valueOf(venda.getCoo()), oper.getNome(), 0, venda.getDesconto());
	}

	private void notificaIdentificaVendedor() {
		if (!servOK)
			return;
		Venda venda = pdvDaldanor.getPdvLocal().getVendaAtiva();
		// A vendedorId of 0 or less means no salesman, so nothing is sent.
		if (venda != null && venda.getVendedorId() > 0) {
			Usuario vendedor = venda.getVendedor();
			topCash.TOPCASH_IdentificacaoVendedor(String.valueOf(vendedor.getCodigo()), vendedor.getNome());
		}
	}

	private void notificaIdentificaAutorizador(Object valorInformado) {
		if (!servOK)
			return;
		Usuario aut = (Usuario) valorInformado;
		topCash.TOPCASH_IdentificacaoAutorizador(String.valueOf(aut.getCodigo()), aut.getNome());
	}

	private void notificaAcrescimoCupom(Object valorInformado) {
		if (!servOK)
			return;
		Venda venda = (Venda) valorInformado;
		Usuario oper = pdvLocal.getOperadorAtivo();
		// As with the discount, the percentage is sent as 0 and only the value is filled in.
		topCash.TOPCASH_AcrescimoCupom(String.valueOf(venda.getCoo()), oper.getNome(), 0, venda.getAcrescimo());
	}

	private void notificaCancelamentoItem(Object valorInformado) {
		if (!servOK)
			return;
		VendaItem item = (VendaItem) valorInformado;
		Mercadoria m = item.getMercadoria();
		// The code sent is the one the operator entered, reduced for scale labels, not the catalog
		// code.
		topCash.TOPCASH_CancelamentoItem(decodeCodigoMercadoria(item.getCodigoInformado()), m.getDescricaoReduzida(),
				item.getQtde(), m.getUnidadeMedida().getSiglaFiscal(), item.getValorUnitarioDisplay(),
				item.getValorTotal(), digitado(item.getDispositivoEntrada()));
	}

	private void notificaInclusaoItem(Object valorInformado) {
		if (!servOK)
			return;

		// Child items registered by the cart controller are not sent, so only the parent item
		// reaches the library.
		if (CarrinhoController.getCarrinhoController().isRegistrandoFilho())
			return;

		VendaItem item = (VendaItem) valorInformado;
		Mercadoria m = item.getMercadoria();
		topCash.TOPCASH_InclusaoItem(decodeCodigoMercadoria(item.getCodigoInformado()), m.getDescricaoReduzida(),
				item.getQtde(), m.getUnidadeMedida().getSiglaFiscal(), item.getValorUnitarioDisplay(),
				item.getValorTotal(), digitado(item.getDispositivoEntrada()),
				TiposUtl.isEtiquetaBalanca(item.getCodigoInformado()) ? 1 : 0);
	}

	// Scale labels (EAN-13 starting with '2'): keeps only the product code digits
	private String decodeCodigoMercadoria(String codigoEan) {
		String codigo = codigoEan;
		// charAt(0) is tested before the length, so an empty code throws here. For example, with 5
		// digits configured, "2012345000109" becomes substring(1, 6), which is "01234"; codes of
		// any other length or first digit pass through unchanged.
		if (codigo.charAt(0) == '2' && codigo.length() == 13 && configQtdeDigitosBalanca > 0)
			codigo = codigo.substring(1, configQtdeDigitosBalanca + 1);

		return codigo;
	}

	private void notificaConsultaItem(Object valorInformado) {
		if (!servOK)
			return;
		PacoteConsultaMercadoria pcm = (PacoteConsultaMercadoria) valorInformado;
		Mercadoria m = pcm.getMercadoria();
		// Unlike the item notifiers, this sends the catalog code without scale-label reduction,
		// together with the price from getPrecoAtual(1).
		topCash.TOPCASH_ConsultaItem(m.getCodigo(), m.getDescricaoReduzida(), m.getUnidadeMedida().getSiglaFiscal(),
				m.getPrecoAtual(1), digitado(pcm.getDispositivoEntrada()),
				TiposUtl.isEtiquetaBalanca(m.getCodigo()) ? 1 : 0);
	}

	private void notificaDescontoItem(Object valorInformado) {
		if (!servOK)
			return;
		VendaItem item = (VendaItem) valorInformado;
		Mercadoria m = item.getMercadoria();
		// Only the item's discount value is sent, without quantity or totals.
		topCash.TOPCASH_DescontoItem(decodeCodigoMercadoria(item.getCodigoInformado()), m.getDescricaoReduzida(),
				m.getUnidadeMedida().getSiglaFiscal(), item.getDesconto());

	}

	private void notificaItemNaoCadastrado(Object valorInformado) {
		if (!servOK)
			return;
		// For an unknown item, the event value is the raw code string entered.
		String codigo = (String) valorInformado;
		topCash.TOPCASH_ItemNaoCadastrado(codigo);
	}

	private void notificaAcrescimoItem(Object valorInformado) {
		if (!servOK)
			return;
		VendaItem item = (VendaItem) valorInformado;
		Mercadoria m = item.getMercadoria();
		topCash.TOPCASH_AcrescimoItem(decodeCodigoMercadoria(item.getCodigoInformado()), m.getDescricaoReduzida(),
				m.getUnidadeMedida().getSiglaFiscal(), item.getAcrescimo());
	}

	private void notificaSubTotal(Object valorInformado) {
		if (!servOK)
			return;
		Venda venda = (Venda) valorInformado;
		Usuario oper = pdvLocal.getOperadorAtivo();
		// Sent with the net value after sale-level discounts and surcharges.
		topCash.TOPCASH_SubTotal(String.valueOf(venda.getCoo()), oper.getNome(), venda.getValorLiquido());
	}

	private void notificaPagamento(Object valorInformado) {
		if (!servOK)
			return;
		FinalizadoraValor fv = (FinalizadoraValor) valorInformado;
		Finalizadora fin = fv.getFinalizadora();
		// The payment code comes from decodeFinalizadora, and the amount is the payment's net
		// value.
		int codPag = decodeFinalizadora(fin);
		topCash.TOPCASH_Pagamento(codPag, fin.getDescricao(), fv.getValorLiquido());
	}

	private void notificaTroco(Object valorInformado) {
		if (!servOK)
			return;
		FinalizadoraValor fv = (FinalizadoraValor) valorInformado;
		// Change is sent only when it is positive. It is reported under the payment type's change
		// finalizadora, whose own code and description are used.
		if (fv.getValorTroco() > 0d) {
			Finalizadora fin = fv.getFinalizadora().getFinalizadoraTroco();
			int codPag = decodeFinalizadora(fin);
			topCash.TOPCASH_Troco(codPag, fin.getDescricao(), fv.getValorTroco());
		}
	}

	private void notificaAberturaGaveta() {
		if (!servOK)
			return;
		topCash.TOPCASH_AberturaGaveta();
	}

	private void notificaPesoBalanca(Object valorInformado) {
		if (!servOK)
			return;
		// The cast unboxes the value, so the event must carry a Double; null would throw, and the
		// exception would be caught by the dispatcher.
		double peso = (double) valorInformado;
		topCash.TOPCASH_PesoBalanca(peso);
	}

	private boolean notificaSubTotalAntes(Object valorInformado) {
		if (!servOK)
			return false;

		// The message covers the blocking HTTP check, which can take up to the 10-second connect
		// timeout plus the 10-second read timeout.
		Tela.get().mostraMensagemProcessando("Por favor, aguarde");

		Venda venda = (Venda) valorInformado;
		boolean liberado = isLiberado(venda);

		Tela.get().fechaMensagemProcessando();

		if (!liberado) {

			pdvDaldanor.setStatusCliente(TipoStatusCliente.SYS_PAINEL_AGUARDA_FISCAL_LIBERA_TOTALIZA);

			// Blocks the sale until it is resolved. ESC leaves liberado false, ENTER asks for an
			// authorizer for LIBERA_CUPOM_TOTALIZACAO, and a null authorizer or any other key
			// repeats the loop.
			while (true) {
				EntradaDado.Dado pct = controller.leEntrada();

				if (pct.isEsc()) {
					pdvDaldanor.clearStatusCliente();
					break;
				}

				if (pct.isEntra()) {
					Usuario autorizador = controller.solicitaAutorizador(Operacao.LIBERA_CUPOM_TOTALIZACAO);

					if (autorizador != null) {
						liberado = true;
						pdvDaldanor.clearStatusCliente();
						break;
					}
				}
			}
		}

		return liberado;
	}

	private boolean isLiberado(Venda venda) {
		boolean liberado = false;
		// An empty or null server means no check is made, and the sale is released.
		if (!StringUtil.nullOrEmpty(servidorCarrinho)) {
			try {
				// The PDV code is concatenated with no separator; for example, a base ending in a
				// slash and PDV code 12 request that base followed by 12.
				URL url = new URL(servidorCarrinho + venda.getPdv().getCodigo());

				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setRequestMethod("GET");
				conn.setDoOutput(true);
				conn.setDoInput(true);
				conn.setUseCaches(false);
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(10000);

				BufferedReader br = null;
				String output;
				String line;

				// getResponseCode sends the GET request. For 200 the body is read from the input
				// stream, and for any other status from the error stream.
				int responseCode = conn.getResponseCode();
				if (responseCode == HttpURLConnection.HTTP_OK) {
					br = (new BufferedReader(new InputStreamReader((conn.getInputStream()))));
				} else {
					br = (new BufferedReader(new InputStreamReader((conn.getErrorStream()))));
				}
				output = "";
				while ((line = br.readLine()) != null) {
					output += line;
				}

				conn.disconnect();

				// Only a 200 body is parsed, and it must contain a "liberado" field equal to 1. A
				// missing field or invalid JSON throws, is logged and leaves the sale not
				// released.
				if (responseCode == HttpURLConnection.HTTP_OK) {
					JsonObject retorno = DaldanorGson.getGson().fromJson(new String(output.getBytes()), JsonObject.class);
					liberado = retorno.get("liberado").getAsInt() == 1;
				} else {
					DaldanorLogger.error("Classe = " + this.toString() + " / metodo = notificaSubTotalAntes " + output);
				}

			} catch (Exception e) {
				DaldanorLogger.error("Classe = " + this.toString() + " / metodo = notificaSubTotalAntes", e);
			}
		} else {
			liberado = true;
		}

		return liberado;
	}

	/**
	 * JNA binds each method to the exported native function with the same name, so names,
	 * parameter order and types must match the library exactly. Several declared functions are
	 * never called in this class.
	 */
	private interface TopCash extends Library {
		int TOPCASH_Inicializacao(String enderecoServidor, int porta, int pdv);

		int TOPCASH_Finalizacao();

		void TOPCASH_AberturaCaixa(String codigoOperador, String nomeOperador, double valor);

		void TOPCASH_FechamentoCaixa(String codigoOperador, String nomeOperador, double valor);

		void TOPCASH_FundoCaixa(String codigoOperador, String nomeOperador, double valor);

		void TOPCASH_SangriaCaixa(String codigoOperador, String nomeOperador, double valor);

		void TOPCASH_TipoCaixa(int codigoTipo, String nomeTipo);

		void TOPCASH_TipoOperacao(
				int codigoTipoOperacao,
				String nomeTipoOperacao, double valorTipoOperacao);

		void TOPCASH_EventoPdv(int codigoEvento, String descricaoEvento);

		void TOPCASH_AberturaCupom(String numeroCupom, String nomeUsuarioAtivo);

		void TOPCASH_FechamentoCupom(String numeroCupom, String nomeUsuarioAtivo, double valorTotal);

		void TOPCASH_CancelamentoCupom(String numeroCupom, String nomeUsuarioAtivo, double valorTotal);

		void TOPCASH_CancelamentoVenda(String numeroCupom, String nomeUsuarioAtivo, double valorTotal);

		void TOPCASH_DescontoCupom(String numeroCupom, String nomeUsuarioAtivo, double percentualDesconto,
				double valorDesconto);

		void TOPCASH_AcrescimoCupom(String numeroCupom, String nomeUsuarioAtivo, double percentualAcrescimo,
				double valorAcrescimo);

		void TOPCASH_IdentificacaoCliente(String cpfCliente, String nomeCliente);

		void TOPCASH_IdentificacaoVendedor(String codigoVendedor, String nomeVendedor);

		void TOPCASH_IdentificacaoAutorizador(String codigoAutorizador, String nomeAutorizador);

		void TOPCASH_InclusaoItem(String codigoItem, String descricaoItem, double quantidade, String siglaUnidade,
				double valorUnitario, double valorTotal, int codigoDigitado, int codigoBalanca);

		void TOPCASH_CancelamentoItem(String codigoItem, String descricaoItem, double quantidade, String siglaUnidade,
				double valorUnitario, double valorTotal, int codigoDigitado);

		void TOPCASH_ConsultaItem(String codigoItem, String descricaoItem, String siglaUnidade, double valorUnitario,
				int codigoDigitado, int codigoBalanca);

		void TOPCASH_DescontoItem(String codigoItem, String descricaoItem, String siglaUnidade, double valorDesconto);

		void TOPCASH_AcrescimoItem(String codigoItem, String descricaoItem, String siglaUnidade, double valorAcrescimo);

		void TOPCASH_DepartamentoItem(String codigoDepartamento, String descricaoDepartamento);

		void TOPCASH_ItemNaoCadastrado(String codigoItem);

		void TOPCASH_LiberaItemManual(String codigoMotivoLiberacaoItem);

		void TOPCASH_SubTotal(String numeroCupom, String nomeUsuarioAtivo, double valorTotal);

		void TOPCASH_Pagamento(int codigoPagamento, String descricaoPagamento, double valor);

		void TOPCASH_Troco(int codigoPagamento, String descricaoPagamento, double valor);

		void TOPCASH_AberturaGaveta();

		void TOPCASH_PesoBalanca(double peso);

		void TOPCASH_LiberaCarrinhoManual(int codigoMotivoLiberacaoCarrinho, String descricaoMotivoCarrinho);
	}

	@Override
	public String getAlias() {
		// Identifier string returned for this workflow implementation.
		return "top_sistemas";
	}
}
