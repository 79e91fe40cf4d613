package daldanor.pdv.workflow;

import daldanor.common.log.DaldanorLogger;
import daldanor.common.log.TagPdv;
import daldanor.controller.TipoWorkCookie;

import java.util.List;

/**
 * Self service da lanchonete: além do fluxo básico, pergunta na totalização se o consumo é no
 * local (1) ou para viagem (2). A resposta fica no work cookie para a impressão do pedido; o
 * cookie é limpo com o contexto ao fim da venda.
 */
public class WorkFlowSelfLanchonete extends WorkFlowSelfServiceBasico {

	/**
	 * The codes are the options of confirma in order: 1 is the first option, 2 the second. They
	 * are also the value stored in the cookie.
	 */
	public static final int CONSUMO_LOCAL = 1;
	public static final int CONSUMO_VIAGEM = 2;

	@Override
	protected List<WorkFlowEvento> controle() {
		List<WorkFlowEvento> ret = super.controle();
		// This extends the inherited list, so the basic self-service events stay registered.
		ret.add(new WorkFlowEvento(TipoEventoWorkFlow.TOTALIZACAO_VENDA_ANTES, null, true));
		return ret;
	}

	@Override
	protected boolean doNotificaEventoLocal(TipoEventoWorkFlow evento, Object valorInformado) {
		boolean ret = super.doNotificaEventoLocal(evento, valorInformado);
		if (evento == TipoEventoWorkFlow.TOTALIZACAO_VENDA_ANTES) {
			// At this event the parent's result is overwritten. Only the consumption answer
			// decides whether totalization goes on.
			ret = perguntaConsumo();
		}
		return ret;
	}

	/**
	 * Sem resposta (ESC) a totalização não segue.
	 */
	protected boolean perguntaConsumo() {
		int opcao = controller.confirma("Consumo", "Comer no local", "Levar para viagem");
		// Any other value, such as the cancel from ESC, leaves no cookie and stops the
		// totalization.
		if (opcao != CONSUMO_LOCAL && opcao != CONSUMO_VIAGEM) {
			return false;
		}
		pdvDaldanor.addWorkCookieJson(TipoWorkCookie.LANCHONETE_PERGUNTA_CONSUMO, String.valueOf(opcao));
		DaldanorLogger.logDebugger(TagPdv.SELF, "Consumo informado: " + opcao);
		return true;
	}
}
