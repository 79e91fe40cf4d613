/*
 * Holds the reply as one Acao under the element EstornaVendaResponse. JAXB sets the field
 * directly, and the element is marked required even though the setter accepts null.
 */
package daldanor.integracao.crm.marka;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "EstornaVendaResponseType", propOrder = {

})
public class EstornaVendaResponseType {

    @XmlElement(name = "EstornaVendaResponse", required = true)
    protected Acao estornaVendaResponse;

    public Acao getEstornaVendaResponse() {
        return estornaVendaResponse;
    }

    public void setEstornaVendaResponse(Acao value) {
        this.estornaVendaResponse = value;
    }
}
