package daldanor.pdv.workflow;

import java.util.List;

/**
 * Serviço registrado no Work Flow: um apelido (usado nas ações remotas "apelido.acao") e os
 * eventos do PDV que ele quer receber.
 */
public abstract class WorkFlowService {

	/**
	 * This is matched against the part before the dot in a remote action name.
	 */
	public abstract String getAlias();

	public abstract List<WorkFlowEvento> getEventosRegistrados();
}
