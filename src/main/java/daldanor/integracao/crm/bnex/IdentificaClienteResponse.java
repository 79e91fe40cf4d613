/*
 * JAXB target for setIdentificaClienteResponse, the same element name as BnexService's
 * identify-client tag; it keeps just the return element.
 */
package daldanor.integracao.crm.bnex;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "setIdentificaClienteResponse", namespace = "http://ws.integrador.gs.com.br/")
@XmlAccessorType(XmlAccessType.FIELD)
public class IdentificaClienteResponse
{
    /**
     * getReturn gives null when the reply has no return element.
     */
    @XmlElement(name = "return")
    protected WsRetorno _return;

    public WsRetorno getReturn()
    {
        return _return;
    }
}
