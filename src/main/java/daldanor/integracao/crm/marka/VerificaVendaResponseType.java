package daldanor.integracao.crm.marka;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The wrapper holds one Retornovenda under VerificaVendaResult. A null result means the element
 * was missing.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "VerificaVendaResponseType", propOrder = {

})
public class VerificaVendaResponseType {

    // The element name is capitalised and must match the reply exactly.
    @XmlElement(name = "VerificaVendaResult", required = true)
    protected Retornovenda verificaVendaResult;

    /**
     * Gets the value of the verificaVendaResult property.
     *
     * @return possible object is {@link Retornovenda }
     *
     */
    public Retornovenda getVerificaVendaResult() {
        return verificaVendaResult;
    }

    /**
     * Sets the value of the verificaVendaResult property.
     *
     * @param value allowed object is {@link Retornovenda }
     *
     */
    public void setVerificaVendaResult(Retornovenda value) {
        this.verificaVendaResult = value;
    }

}
