package daldanor.integracao.crm.marka;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Response for InserePreVenda. The child element repeats the InserePreVendaResponse name inside
 * the root element of the same name.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "InserePreVendaResponseType", propOrder = {})
public class InserePreVendaResponseType {

    // Carries the outcome as an Acao. It stays null if the element is absent and validation is
    // off.
    @XmlElement(name = "InserePreVendaResponse", required = true)
    protected Acao inserePreVendaResponse;

    /**
     * Obtém o valor da propriedade inserePreVendaResponse.
     * 
     * @return
     *     possible object is
     *     {@link Acao }
     *     
     */
    public Acao getInserePreVendaResponse() {
        return inserePreVendaResponse;
    }

    /**
     * Define o valor da propriedade inserePreVendaResponse.
     * 
     * @param value
     *     allowed object is
     *     {@link Acao }
     *     
     */
    public void setInserePreVendaResponse(Acao value) {
        this.inserePreVendaResponse = value;
    }

}
