/*
 * Empty base; the service methods accept any subclass and send it as JSON.
 */
package daldanor.integracao.crm.crescevenda;

public abstract class CresceVendaRequest {
}
