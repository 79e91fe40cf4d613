/*
 * Wraps the reply to a product offer call as a single Acao object.
 */
package daldanor.integracao.crm.marka;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "OfertaProdutoResponseType", propOrder = {

})
public class OfertaProdutoResponseType {

    // The XML element is OfertaProdutoResponse with a capital O while the field starts lowercase.
    // This name attribute is what lets incoming XML bind to the field; without it the field stays
    // null.
    @XmlElement(name = "OfertaProdutoResponse", required = true)
    protected Acao ofertaProdutoResponse;

    public Acao getOfertaProdutoResponse() {
        return ofertaProdutoResponse;
    }

    public void setOfertaProdutoResponse(Acao value) {
        this.ofertaProdutoResponse = value;
    }

}
