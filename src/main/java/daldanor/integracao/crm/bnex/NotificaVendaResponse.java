/*
 * JAXB target for setNotificaVendaResponse, matching BnexService's notify-sale tag; it holds only
 * the return element.
 */
package daldanor.integracao.crm.bnex;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "setNotificaVendaResponse", namespace = "http://ws.integrador.gs.com.br/")
@XmlAccessorType(XmlAccessType.FIELD)
public class NotificaVendaResponse
{
    /**
     * Filled by field access, as no setter exists.
     */
    @XmlElement(name = "return")
    protected WsRetorno _return;

    public WsRetorno getReturn()
    {
        return _return;
    }
}
