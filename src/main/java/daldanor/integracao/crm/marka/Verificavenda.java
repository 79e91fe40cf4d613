package daldanor.integracao.crm.marka;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * propOrder fixes the sequence of the eight children, and each field must appear in the list.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "verificavenda", propOrder = {
    "vendainserida",
    "idVenda",
    "datahora",
    "dataservidor",
    "cartao",
    "codStatus",
    "descricao",
    "msgerro"
})
public class Verificavenda {

    // The inserted flag is a string, so its values are whatever the peer sends. Compare the text,
    // not a boolean.
    protected String vendainserida;
    // id_venda on the wire, the same name used by VerificaVendaRequestType.
    @XmlElement(name = "id_venda")
    protected String idVenda;
    // Two timestamps are kept apart: one for the sale and one for the server, both as raw strings.
    protected String datahora;
    protected String dataservidor;
    protected String cartao;
    // The status code is text under cod_status. Here msgerro is a string, unlike the BigInteger
    // coderro in ValidaDescontos.
    @XmlElement(name = "cod_status")
    protected String codStatus;
    protected String descricao;
    // All fields are optional, so any getter may return null when the element is absent.
    protected String msgerro;

    /**
     * Gets the value of the vendainserida property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getVendainserida() {
        return vendainserida;
    }

    /**
     * Sets the value of the vendainserida property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setVendainserida(String value) {
        this.vendainserida = value;
    }

    /**
     * Gets the value of the idVenda property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getIdVenda() {
        return idVenda;
    }

    /**
     * Sets the value of the idVenda property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setIdVenda(String value) {
        this.idVenda = value;
    }

    /**
     * Gets the value of the datahora property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getDatahora() {
        return datahora;
    }

    /**
     * Sets the value of the datahora property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setDatahora(String value) {
        this.datahora = value;
    }

    /**
     * Gets the value of the dataservidor property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getDataservidor() {
        return dataservidor;
    }

    /**
     * Sets the value of the dataservidor property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setDataservidor(String value) {
        this.dataservidor = value;
    }

    /**
     * Gets the value of the cartao property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getCartao() {
        return cartao;
    }

    /**
     * Sets the value of the cartao property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setCartao(String value) {
        this.cartao = value;
    }

    /**
     * Gets the value of the codStatus property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getCodStatus() {
        return codStatus;
    }

    /**
     * Sets the value of the codStatus property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setCodStatus(String value) {
        this.codStatus = value;
    }

    /**
     * Gets the value of the descricao property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getDescricao() {
        return descricao;
    }

    /**
     * Sets the value of the descricao property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setDescricao(String value) {
        this.descricao = value;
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

}
