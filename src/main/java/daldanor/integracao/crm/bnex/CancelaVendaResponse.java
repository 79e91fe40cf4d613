/*
 * JAXB target for the setCancelaVendaResponse element, the same name BnexService looks up; only
 * its return child is kept.
 */
package daldanor.integracao.crm.bnex;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "setCancelaVendaResponse", namespace = "http://ws.integrador.gs.com.br/")
@XmlAccessorType(XmlAccessType.FIELD)
public class CancelaVendaResponse
{
    /**
     * Named _return because return is a Java keyword.
     */
    @XmlElement(name = "return")
    protected WsRetorno _return;

    public WsRetorno getReturn()
    {
        return _return;
    }
}
