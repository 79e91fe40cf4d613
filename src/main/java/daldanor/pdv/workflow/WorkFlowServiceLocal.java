package daldanor.pdv.workflow;

import daldanor.controller.BaseController;
import daldanor.pdv.PdvDaldanor;
import daldanor.tela.AcaoBotao;

import java.util.List;

/**
 * Serviço de Work Flow que roda dentro do PDV. Os eventos vêm de controle(), lido uma vez;
 * um tratamento síncrono que retorna false cancela o passo do PDV.
 */
public abstract class WorkFlowServiceLocal extends WorkFlowService {

	/**
	 * These are read when the object is built, so the PDV and the workflow controller must exist
	 * before any service is created.
	 */
	protected PdvDaldanor pdvDaldanor = PdvDaldanor.get();

	/**
	 * Controller usado pelos serviços para falar com o operador; é o próprio WorkFlowController,
	 * que cria os serviços.
	 */
	protected BaseController controller = BaseController.workFlowController;

	private List<WorkFlowEvento> eventos;

	protected abstract List<WorkFlowEvento> controle();

	/**
	 * For a synchronous event, returning false cancels the PDV step.
	 */
	protected abstract boolean doNotificaEventoLocal(TipoEventoWorkFlow evento, Object valorInformado);

	/**
	 * Ação de botão da tela dirigida ao serviço; sem tratamento próprio a ação é ignorada.
	 */
	protected void doAcaoLocal(AcaoBotao ab) {
	}

	@Override
	public List<WorkFlowEvento> getEventosRegistrados() {
		// controle() runs on the first call only. Later calls return the same list object.
		if (eventos == null) {
			eventos = controle();
		}
		return eventos;
	}

	public boolean notificaEventoLocal(TipoEventoWorkFlow evento, Object valorInformado) {
		return doNotificaEventoLocal(evento, valorInformado);
	}

	public void executaAcaoLocal(AcaoBotao ab) {
		doAcaoLocal(ab);
	}
}
