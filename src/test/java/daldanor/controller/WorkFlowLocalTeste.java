/*
 * A local Work Flow service used by the tests. It subscribes only to item registration (before)
 * and item cancellation (after), records each event it receives in a static list, and refuses an
 * item registration whose item total is above 100.
 */
package daldanor.controller;

import daldanor.entidades.VendaItem;
import daldanor.entidades.servicos.ConfigServico;
import daldanor.pdv.workflow.TipoEventoWorkFlow;
import daldanor.pdv.workflow.WorkFlowEvento;
import daldanor.pdv.workflow.WorkFlowServiceLocal;

import java.util.ArrayList;
import java.util.List;

/**
 * Serviço local de Work Flow dos testes (classeJava de um ConfigServico WORKFLOW): recusa item
 * acima de 100 e guarda os eventos recebidos.
 */
public class WorkFlowLocalTeste extends WorkFlowServiceLocal {

	/**
	 * The list is static and never cleared here, so callers empty it before they check it.
	 */
	public static final List<TipoEventoWorkFlow> recebidos = new ArrayList<>();

	/**
	 * The ConfigServico argument is accepted and ignored.
	 */
	public WorkFlowLocalTeste(ConfigServico config) {
	}

	@Override
	public String getAlias() {
		return "local";
	}

	@Override
	protected List<WorkFlowEvento> controle() {
		List<WorkFlowEvento> ret = new ArrayList<>();
		ret.add(new WorkFlowEvento(TipoEventoWorkFlow.REGISTRO_ITEM_ANTES, null, true));
		ret.add(new WorkFlowEvento(TipoEventoWorkFlow.CANCELAMENTO_ITEM_APOS, null, true));
		return ret;
	}

	@Override
	protected boolean doNotificaEventoLocal(TipoEventoWorkFlow evento, Object valorInformado) {
		recebidos.add(evento);
		if (evento == TipoEventoWorkFlow.REGISTRO_ITEM_ANTES) {
			// An item of exactly 100 passes; an item of 150 is refused.
			return ((VendaItem) valorInformado).getValorTotal() <= 100;
		}
		return true;
	}
}
