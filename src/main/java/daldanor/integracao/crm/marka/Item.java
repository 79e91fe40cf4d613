package daldanor.integracao.crm.marka;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Describes one field entry. Unlike the request types, a fixed propOrder applies here, so
 * nomecampo, tipocampo and msgerro must appear in this order in the XML.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "item", propOrder = {
    "nomecampo",
    "tipocampo",
    "msgerro"
})
public class Item {

    // These elements are not marked required, so any of them may be null after unmarshalling.
    protected String nomecampo;
    protected String tipocampo;
    protected String msgerro;

    /**
     * Obtém o valor da propriedade nomecampo.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getNomecampo() {
        return nomecampo;
    }

    /**
     * Define o valor da propriedade nomecampo.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setNomecampo(String value) {
        this.nomecampo = value;
    }

    /**
     * Obtém o valor da propriedade tipocampo.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTipocampo() {
        return tipocampo;
    }

    /**
     * Define o valor da propriedade tipocampo.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTipocampo(String value) {
        this.tipocampo = value;
    }

    /**
     * Obtém o valor da propriedade msgerro.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getMsgerro() {
        return msgerro;
    }

    /**
     * Define o valor da propriedade msgerro.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setMsgerro(String value) {
        this.msgerro = value;
    }

}
