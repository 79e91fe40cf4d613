/*
 * Binds getDadosClienteResponse, whose namespace differs from the other response roots, onto
 * WsResponse so its return element fills WsRetorno.
 */
package daldanor.integracao.crm.bnex;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "getDadosClienteResponse", namespace = "http://ws.poolprocessamento.gs.com.br/")
@XmlAccessorType(XmlAccessType.FIELD)
public class WsGetDadosClienteResponse extends WsResponse {
}
