package daldanor.integracao.crm.marka;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Response for InsereVenda, wrapping a single Acao element.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "InsereVendaResponseType", propOrder = {})
public class InsereVendaResponseType {

    // The element name is given explicitly because it is capitalised; it stays null if the element
    // is missing.
    @XmlElement(name = "InsereVendaResponse", required = true)
    protected Acao insereVendaResponse;

    /**
     * Obtém o valor da propriedade insereVendaResponse.
     * 
     * @return
     *     possible object is
     *     {@link Acao }
     *     
     */
    public Acao getInsereVendaResponse() {
        return insereVendaResponse;
    }

    /**
     * Define o valor da propriedade insereVendaResponse.
     * 
     * @param value
     *     allowed object is
     *     {@link Acao }
     *     
     */
    public void setInsereVendaResponse(Acao value) {
        this.insereVendaResponse = value;
    }

}
