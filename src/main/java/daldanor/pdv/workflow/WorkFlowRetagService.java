/*
 * Registers a single event before each payment is recorded and answers it with a yes or no.
 * Payments without the RETAG authorizer pass at once. Otherwise the operator is asked for an
 * identifier, a query is built from the store, PDV, payment and amount, and the payment is allowed
 * only on a positive reply.
 */
package daldanor.pdv.workflow;

import daldanor.common.log.DaldanorLogger;
import daldanor.common.log.TagPdv;
import daldanor.common.serializer.DaldanorGson;
import daldanor.common.utils.StringUtil;
import daldanor.controller.TipoWorkCookie;
import daldanor.entidades.FinalizadoraValor;
import daldanor.entidades.ModuloAutorizador;
import daldanor.entidades.TipoDado;
import daldanor.integracao.retag.ConfigServicoRetag;
import daldanor.integracao.retag.RetagConsulta;
import daldanor.integracao.retag.RetagResposta;
import daldanor.pdv.EntradaDado;
import daldanor.sincronizacao.DaldanorSincronizacao;

import java.util.ArrayList;
import java.util.List;

/**
 * Autorizador de retaguarda (Retag): a finalizadora com módulo autorizador RETAG só é registrada
 * se a retaguarda, consultada pelo servidor central, autorizar o cliente e o valor. O cliente
 * devolvido fica no work cookie para a impressão do cupom.
 */
public class WorkFlowRetagService extends WorkFlowServiceLocal {

	/**
	 * Used when config is null or its configured prompt is empty.
	 */
	private static final String PERGUNTA_PADRAO = "CPF/CNPJ ou código do cliente";

	private final ConfigServicoRetag config;

	public WorkFlowRetagService(ConfigServicoRetag config) {
		this.config = config;
	}

	@Override
	public String getAlias() {
		return "retag";
	}

	@Override
	protected List<WorkFlowEvento> controle() {
		List<WorkFlowEvento> ret = new ArrayList<>();
		ret.add(new WorkFlowEvento(TipoEventoWorkFlow.REGISTRO_FINALIZADORA_ANTES, null, true));
		return ret;
	}

	@Override
	protected boolean doNotificaEventoLocal(TipoEventoWorkFlow evento, Object valorInformado) {
		if (evento == TipoEventoWorkFlow.REGISTRO_FINALIZADORA_ANTES) {
			// The cast requires the value for this event to be a FinalizadoraValor; any other type
			// throws ClassCastException.
			return autorizaFinalizadora((FinalizadoraValor) valorInformado);
		}
		// Every other event is let through.
		return true;
	}

	private boolean autorizaFinalizadora(FinalizadoraValor fv) {
		if (fv.getFinalizadora().getModuloAutorizador() != ModuloAutorizador.RETAG) {
			return true;
		}

		String pergunta = config != null && !StringUtil.nullOrEmpty(config.getPerguntaPdv()) ? config.getPerguntaPdv() : PERGUNTA_PADRAO;
		EntradaDado.Dado dado = controller.solicitaDado(pergunta, TipoDado.QUALQUER, (String) null);
		// Esc or an empty answer refuses the payment without querying.
		if (dado.isEsc() || StringUtil.nullOrEmpty(dado.asString())) {
			return false;
		}

		RetagConsulta consulta = new RetagConsulta();
		consulta.setCodigoLoja(pdvDaldanor.getCodigoLoja());
		consulta.setCodigoPdv(pdvDaldanor.getPdv().getCodigo());
		consulta.setCodigoFinalizadora(fv.getFinalizadora().getCodigo());
		consulta.setValor(fv.getValorLiquido());
		// Trimming lets " 12345678901 " count as a CPF.
		String informado = dado.asString().trim();
		// 11 ou 14 dígitos são CPF/CNPJ; qualquer outro valor é o código do cliente na retaguarda
		if (informado.matches("\\d{11}|\\d{14}")) {
			consulta.setCpfCnpj(informado);
		} else {
			// Punctuated input such as "123.456.789-01" fails the digit pattern and is sent as a
			// customer code.
			consulta.setCodigoCliente(informado);
		}

		RetagResposta resp = DaldanorSincronizacao.getInstance().enviaRetagConsulta(consulta);
		// A null reply refuses the payment and shows a communication error.
		if (resp == null) {
			controller.msgErro("Falha na consulta da retaguarda (Retag)");
			return false;
		}
		if (!resp.isAutorizado()) {
			// The server's own message is preferred; the fixed text is used only when it is empty.
			controller.msgErro(StringUtil.nullOrEmpty(resp.getMensagem()) ? "Não autorizado pela retaguarda (Retag)" : resp.getMensagem());
			return false;
		}
		if (resp.getCliente() != null) {
			// The customer is stored as JSON only when the reply includes one.
			pdvDaldanor.addWorkCookieJson(TipoWorkCookie.CLIENTE_RETORNO_RETAG, DaldanorGson.getGson().toJson(resp.getCliente()));
		}
		DaldanorLogger.logDebugger(TagPdv.WORKFLOW, "Retag autorizou a finalizadora " + consulta.getCodigoFinalizadora() + " valor " + consulta.getValor());
		return true;
	}
}
