package daldanor.integracao.crm.marka;

import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Empty propOrder maps to xs:all, so child elements may arrive in any order, but each appears at
 * most once.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ValidaDescontos", propOrder = {

})
public class ValidaDescontos {

    // The XML element name differs from the field name. Renaming the field keeps the wire name,
    // and changing the name attribute breaks the mapping.
    @XmlElement(name = "saldo_disponivel", required = true)
    protected String saldoDisponivel;
    // Amounts travel as text, not numbers, so the decimal format is whatever the peer sends and no
    // parsing happens here.
    @XmlElement(name = "valor_resgate", required = true)
    protected String valorResgate;
    // Without an explicit name the element name is the field name exactly, all lower case.
    @XmlElement(required = true)
    protected String minimoresgate;
    @XmlElement(required = true)
    protected String maximoresgate;
    // Error text and code come back in the same element as the balance data. The caller must check
    // them before trusting the amounts.
    @XmlElement(required = true)
    protected String msgerro;
    // BigInteger matches an unbounded XML integer, so large codes unmarshal without overflow.
    @XmlElement(required = true)
    protected BigInteger coderro;

    /**
     * Gets the value of the saldoDisponivel property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getSaldoDisponivel() {
        return saldoDisponivel;
    }

    /**
     * Sets the value of the saldoDisponivel property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setSaldoDisponivel(String value) {
        this.saldoDisponivel = value;
    }

    /**
     * Gets the value of the valorResgate property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getValorResgate() {
        return valorResgate;
    }

    /**
     * Sets the value of the valorResgate property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setValorResgate(String value) {
        this.valorResgate = value;
    }

    /**
     * Gets the value of the minimoresgate property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getMinimoresgate() {
        return minimoresgate;
    }

    /**
     * Sets the value of the minimoresgate property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setMinimoresgate(String value) {
        this.minimoresgate = value;
    }

    /**
     * Gets the value of the maximoresgate property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getMaximoresgate() {
        return maximoresgate;
    }

    /**
     * Sets the value of the maximoresgate property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setMaximoresgate(String value) {
        this.maximoresgate = value;
    }

    /**
     * Gets the value of the msgerro property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getMsgerro() {
        return msgerro;
    }

    /**
     * Sets the value of the msgerro property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setMsgerro(String value) {
        this.msgerro = value;
    }

    /**
     * Gets the value of the coderro property.
     *
     * @return possible object is {@link BigInteger }
     *
     */
    public BigInteger getCoderro() {
        return coderro;
    }

    /**
     * Sets the value of the coderro property.
     *
     * @param value allowed object is {@link BigInteger }
     *
     */
    public void setCoderro(BigInteger value) {
        this.coderro = value;
    }

}
