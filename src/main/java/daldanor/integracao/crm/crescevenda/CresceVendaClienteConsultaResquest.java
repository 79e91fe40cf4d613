/*
 * Customer lookup request that adds nothing to its parent; consultaCliente fills only the CPF.
 */
package daldanor.integracao.crm.crescevenda;

public class CresceVendaClienteConsultaResquest extends CresceVendaConsultarRequest {

}
