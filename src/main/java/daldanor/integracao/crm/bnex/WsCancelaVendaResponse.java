/*
 * Binds the setCancelaVendaResponse root element, in its namespace, to WsResponse, so
 * unmarshalling yields only the inherited return payload.
 */
package daldanor.integracao.crm.bnex;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "setCancelaVendaResponse", namespace = "http://ws.integrador.gs.com.br/")
@XmlAccessorType(XmlAccessType.FIELD)
public class WsCancelaVendaResponse extends WsResponse {
}
