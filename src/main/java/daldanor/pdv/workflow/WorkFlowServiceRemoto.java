package daldanor.pdv.workflow;

import daldanor.pdv.workflow.vos.PacoteAcao;
import daldanor.pdv.workflow.vos.PacoteNotificacao;
import daldanor.pdv.workflow.vos.PacoteReposta;

/**
 * Serviço de Work Flow que roda fora do PDV. Uma resposta null indica falha de comunicação.
 */
public abstract class WorkFlowServiceRemoto extends WorkFlowService {

	/**
	 * Null means communication failed. Callers check for it before reading any field.
	 */
	public abstract PacoteReposta executaAcaoRemota(PacoteAcao pacoteAcao);

	public abstract PacoteReposta notificaEventoRemoto(PacoteNotificacao pacoteNotificacao);
}
