/*
 * Binds the setIdentificaClienteResponse root onto WsResponse; the outcome is read only through
 * the inherited return element.
 */
package daldanor.integracao.crm.bnex;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "setIdentificaClienteResponse", namespace = "http://ws.integrador.gs.com.br/")
@XmlAccessorType(XmlAccessType.FIELD)
public class WsIdentificaClienteResponse extends WsResponse {
}
