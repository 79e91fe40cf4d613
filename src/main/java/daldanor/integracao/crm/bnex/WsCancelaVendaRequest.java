/*
 * Cancel-sale body that BnexService.estornaVenda fills with the sale and hash, then serializes
 * into the SOAP envelope in place of its marker element.
 */
package daldanor.integracao.crm.bnex;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "setCancelaVenda", namespace = "http://ws.integrador.gs.com.br/")
@XmlAccessorType(XmlAccessType.FIELD)
public class WsCancelaVendaRequest extends WsRequest
{
    /**
     * Written as Venda, the same element CancelaVendaRequest uses.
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
