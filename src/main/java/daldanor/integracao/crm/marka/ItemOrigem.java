package daldanor.integracao.crm.marka;

import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Wraps a single product code. The element is optional, so codigoproduto may be null.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ItemOrigem", propOrder = {
    "codigoproduto"
})
public class ItemOrigem {

    // BigInteger accepts an integer of any length, so a long code from the schema does not
    // overflow.
    protected BigInteger codigoproduto;

    /**
     * Obtém o valor da propriedade codigoproduto.
     * 
     * @return
     *     possible object is
     *     {@link BigInteger }
     *     
     */
    public BigInteger getCodigoproduto() {
        return codigoproduto;
    }

    /**
     * Define o valor da propriedade codigoproduto.
     * 
     * @param value
     *     allowed object is
     *     {@link BigInteger }
     *     
     */
    public void setCodigoproduto(BigInteger value) {
        this.codigoproduto = value;
    }

}
