/*
 * Wraps the reply in one Acao bound to the element EstornaVendaParcialResponse. Acao is the same
 * type returned in the BuscaConsumidor and EstornaVenda responses.
 */
package daldanor.integracao.crm.marka;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "EstornaVendaParcialResponseType", propOrder = {

})
public class EstornaVendaParcialResponseType {

    @XmlElement(name = "EstornaVendaParcialResponse", required = true)
    protected Acao estornaVendaParcialResponse;

    public Acao getEstornaVendaParcialResponse() {
        return estornaVendaParcialResponse;
    }

    public void setEstornaVendaParcialResponse(Acao value) {
        this.estornaVendaParcialResponse = value;
    }
}
