package daldanor.integracao.crm;

/**
 * A CRM integration that runs an interactive message flow with the operator: each answer is sent
 * back and the CRM replies with the next message, if any.
 */
public interface ICrmFluxoMenssageria {

	/**
	 * Called once per operator answer. The reply carries the next message of the flow, if there is
	 * one.
	 */
	CrmMensageriaResposta enviaResposta(CrmRequestMensageria request);
}
