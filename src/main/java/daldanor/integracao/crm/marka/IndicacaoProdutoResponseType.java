package daldanor.integracao.crm.marka;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Response wrapper whose single child element is named RetornoItems on the wire.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "IndicacaoProdutoResponseType", propOrder = {})
public class IndicacaoProdutoResponseType {

    // Required only in the schema; code that reads the response should still allow for null.
    @XmlElement(name = "RetornoItems", required = true)
    protected RetornoItems retornoItems;

    /**
     * Obtém o valor da propriedade retornoItems.
     * 
     * @return
     *     possible object is
     *     {@link RetornoItems }
     *     
     */
    public RetornoItems getRetornoItems() {
        return retornoItems;
    }

    /**
     * Define o valor da propriedade retornoItems.
     * 
     * @param value
     *     allowed object is
     *     {@link RetornoItems }
     *     
     */
    public void setRetornoItems(RetornoItems value) {
        this.retornoItems = value;
    }

}
