package daldanor.integracao.crm.marka;

import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * propOrder fixes the child order as product code, quantity, value, and every field must stay
 * listed.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "vendaitemoferta", propOrder = {
    "codigoproduto",
    "quantidade",
    "valor"
})
public class Vendaitemoferta {

    // A non-integer product code in the XML cannot bind to BigInteger.
    protected BigInteger codigoproduto;
    // Quantity and value are strings, keeping whatever decimal format the peer uses.
    protected String quantidade;
    protected String valor;

    /**
     * Gets the value of the codigoproduto property.
     *
     * @return possible object is {@link BigInteger }
     *
     */
    public BigInteger getCodigoproduto() {
        return codigoproduto;
    }

    /**
     * Sets the value of the codigoproduto property.
     *
     * @param value allowed object is {@link BigInteger }
     *
     */
    public void setCodigoproduto(BigInteger value) {
        this.codigoproduto = value;
    }

    /**
     * Gets the value of the quantidade property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getQuantidade() {
        return quantidade;
    }

    /**
     * Sets the value of the quantidade property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setQuantidade(String value) {
        this.quantidade = value;
    }

    /**
     * Gets the value of the valor property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getValor() {
        return valor;
    }

    /**
     * Sets the value of the valor property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setValor(String value) {
        this.valor = value;
    }

}
