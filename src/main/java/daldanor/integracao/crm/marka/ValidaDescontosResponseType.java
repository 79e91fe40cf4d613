package daldanor.integracao.crm.marka;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The response wrapper holds a single ValidaDescontos. A null result means the element was absent
 * from the reply.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ValidaDescontosResponseType", propOrder = {

})
public class ValidaDescontosResponseType {

    // The element name starts with a capital letter and must match the reply exactly.
    @XmlElement(name = "ValidaDescontos", required = true)
    protected ValidaDescontos validaDescontos;

    /**
     * Gets the value of the validaDescontos property.
     *
     * @return possible object is {@link ValidaDescontos }
     *
     */
    public ValidaDescontos getValidaDescontos() {
        return validaDescontos;
    }

    /**
     * Sets the value of the validaDescontos property.
     *
     * @param value allowed object is {@link ValidaDescontos }
     *
     */
    public void setValidaDescontos(ValidaDescontos value) {
        this.validaDescontos = value;
    }

}
