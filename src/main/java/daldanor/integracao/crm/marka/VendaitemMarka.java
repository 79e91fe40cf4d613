package daldanor.integracao.crm.marka;

import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Empty propOrder means xs:all, so the item's children may appear in any order.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "vendaitem", propOrder = {

})
public class VendaitemMarka {

    // id_item is the wire name, and BigInteger accepts any integer size without overflow.
    @XmlElement(name = "id_item")
    protected BigInteger idItem;
    protected String produto;
    // Product code, EAN and stock are BigInteger, so a non-integer value in the XML fails to bind.
    // Quantity and amounts stay strings, so fractional values pass through unchanged.
    protected BigInteger codigoproduto;
    // Quantity is text and may carry decimals. Nothing here validates it.
    protected String quantidade;
    // Gross, discount and net item values are unrelated strings with no consistency check.
    protected String valorbruto;
    protected String descontovalor;
    protected String valorliquido;
    // As a number, an EAN with leading zeros loses them when stored, and they are not restored on
    // output.
    protected BigInteger ean;
    // BigInteger stock has no lower bound here, so negative values bind as given.
    protected BigInteger estoque;
    // Thirteen generic attribute slots follow, each optional and sent only when non-null.
    protected String atributo1;
    protected String atributo2;
    protected String atributo3;
    protected String atributo4;
    protected String atributo5;
    protected String atributo6;
    protected String atributo7;
    protected String atributo8;
    protected String atributo9;
    protected String atributo10;
    protected String atributo11;
    protected String atributo12;
    protected String atributo13;
    // An attendant code also exists on VendaMarka. This field carries it per item.
    protected String codatendente;
    // envioGenerico is the only required child. Marshalling still omits it when null.
    @XmlElement(required = true)
    protected EnvioGenerico envioGenerico;

    /**
     * Gets the value of the idItem property.
     *
     * @return possible object is {@link BigInteger }
     *
     */
    public BigInteger getIdItem() {
        return idItem;
    }

    /**
     * Sets the value of the idItem property.
     *
     * @param value allowed object is {@link BigInteger }
     *
     */
    public void setIdItem(BigInteger value) {
        this.idItem = value;
    }

    /**
     * Gets the value of the produto property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getProduto() {
        return produto;
    }

    /**
     * Sets the value of the produto property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setProduto(String value) {
        this.produto = value;
    }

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
     * Gets the value of the valorbruto property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getValorbruto() {
        return valorbruto;
    }

    /**
     * Sets the value of the valorbruto property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setValorbruto(String value) {
        this.valorbruto = value;
    }

    /**
     * Gets the value of the descontovalor property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getDescontovalor() {
        return descontovalor;
    }

    /**
     * Sets the value of the descontovalor property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setDescontovalor(String value) {
        this.descontovalor = value;
    }

    /**
     * Gets the value of the valorliquido property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getValorliquido() {
        return valorliquido;
    }

    /**
     * Sets the value of the valorliquido property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setValorliquido(String value) {
        this.valorliquido = value;
    }

    /**
     * Gets the value of the ean property.
     *
     * @return possible object is {@link BigInteger }
     *
     */
    public BigInteger getEan() {
        return ean;
    }

    /**
     * Sets the value of the ean property.
     *
     * @param value allowed object is {@link BigInteger }
     *
     */
    public void setEan(BigInteger value) {
        this.ean = value;
    }

    /**
     * Gets the value of the estoque property.
     *
     * @return possible object is {@link BigInteger }
     *
     */
    public BigInteger getEstoque() {
        return estoque;
    }

    /**
     * Sets the value of the estoque property.
     *
     * @param value allowed object is {@link BigInteger }
     *
     */
    public void setEstoque(BigInteger value) {
        this.estoque = value;
    }

    /**
     * Gets the value of the atributo1 property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getAtributo1() {
        return atributo1;
    }

    /**
     * Sets the value of the atributo1 property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setAtributo1(String value) {
        this.atributo1 = value;
    }

    /**
     * Gets the value of the atributo2 property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getAtributo2() {
        return atributo2;
    }

    /**
     * Sets the value of the atributo2 property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setAtributo2(String value) {
        this.atributo2 = value;
    }

    /**
     * Gets the value of the atributo3 property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getAtributo3() {
        return atributo3;
    }

    /**
     * Sets the value of the atributo3 property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setAtributo3(String value) {
        this.atributo3 = value;
    }

    /**
     * Gets the value of the atributo4 property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getAtributo4() {
        return atributo4;
    }

    /**
     * Sets the value of the atributo4 property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setAtributo4(String value) {
        this.atributo4 = value;
    }

    /**
     * Gets the value of the atributo5 property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getAtributo5() {
        return atributo5;
    }

    /**
     * Sets the value of the atributo5 property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setAtributo5(String value) {
        this.atributo5 = value;
    }

    /**
     * Gets the value of the atributo6 property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getAtributo6() {
        return atributo6;
    }

    /**
     * Sets the value of the atributo6 property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setAtributo6(String value) {
        this.atributo6 = value;
    }

    /**
     * Gets the value of the atributo7 property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getAtributo7() {
        return atributo7;
    }

    /**
     * Sets the value of the atributo7 property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setAtributo7(String value) {
        this.atributo7 = value;
    }

    /**
     * Gets the value of the atributo8 property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getAtributo8() {
        return atributo8;
    }

    /**
     * Sets the value of the atributo8 property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setAtributo8(String value) {
        this.atributo8 = value;
    }

    /**
     * Gets the value of the atributo9 property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getAtributo9() {
        return atributo9;
    }

    /**
     * Sets the value of the atributo9 property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setAtributo9(String value) {
        this.atributo9 = value;
    }

    /**
     * Gets the value of the atributo10 property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getAtributo10() {
        return atributo10;
    }

    /**
     * Sets the value of the atributo10 property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setAtributo10(String value) {
        this.atributo10 = value;
    }

    /**
     * Gets the value of the atributo11 property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getAtributo11() {
        return atributo11;
    }

    /**
     * Sets the value of the atributo11 property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setAtributo11(String value) {
        this.atributo11 = value;
    }

    /**
     * Gets the value of the atributo12 property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getAtributo12() {
        return atributo12;
    }

    /**
     * Sets the value of the atributo12 property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setAtributo12(String value) {
        this.atributo12 = value;
    }

    /**
     * Gets the value of the atributo13 property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getAtributo13() {
        return atributo13;
    }

    /**
     * Sets the value of the atributo13 property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setAtributo13(String value) {
        this.atributo13 = value;
    }

    /**
     * Gets the value of the codatendente property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getCodatendente() {
        return codatendente;
    }

    /**
     * Sets the value of the codatendente property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setCodatendente(String value) {
        this.codatendente = value;
    }

    /**
     * Gets the value of the envioGenerico property.
     *
     * @return possible object is {@link EnvioGenerico }
     *
     */
    public EnvioGenerico getEnvioGenerico() {
        return envioGenerico;
    }

    /**
     * Sets the value of the envioGenerico property.
     *
     * @param value allowed object is {@link EnvioGenerico }
     *
     */
    public void setEnvioGenerico(EnvioGenerico value) {
        this.envioGenerico = value;
    }

}
