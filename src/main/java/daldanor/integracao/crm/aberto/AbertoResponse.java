package daldanor.integracao.crm.aberto;

/**
 * Base of the replies of CRM Aberto. It needs a public no-arg constructor, because an empty reply
 * is created by reflection when the service does not answer.
 */
public class AbertoResponse {

    /**
     * Subclasses need the same public no-argument constructor, for the same reflective creation.
     */
    public AbertoResponse() {
    }
}
