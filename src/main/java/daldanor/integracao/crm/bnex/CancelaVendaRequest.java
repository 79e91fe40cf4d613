/*
 * JAXB body for the setCancelaVenda call: a namespaced root element holding one Venda and the Hash
 * inherited from IRequest.
 */
package daldanor.integracao.crm.bnex;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "setCancelaVenda", namespace = "http://ws.integrador.gs.com.br/")
@XmlAccessorType(XmlAccessType.FIELD)
public class CancelaVendaRequest extends IRequest
{
    /**
     * A null venda is left out of the XML.
     */
    @XmlElement(name = "Venda")
    protected WsVenda venda;

    public WsVenda getVenda()
    {
        return venda;
    }

    public void setVenda(WsVenda value)
    {
        this.venda = value;
    }
}
