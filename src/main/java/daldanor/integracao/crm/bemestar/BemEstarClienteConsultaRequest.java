/*
 * Client lookup request type that adds no fields to BemEstarRequest.
 */
package daldanor.integracao.crm.bemestar;

public class BemEstarClienteConsultaRequest extends BemEstarRequest {

}
