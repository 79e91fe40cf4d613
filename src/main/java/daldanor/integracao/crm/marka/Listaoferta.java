package daldanor.integracao.crm.marka;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * The fixed propOrder puts urltotem before the repeated listaoferta elements in the XML.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "listaoferta", propOrder = {
    "urltotem",
    "listaoferta"
})
public class Listaoferta {

    // Optional element; it is null when absent.
    protected String urltotem;
    // The field has the same name as the class and holds the repeated entries. There is no setter
    // for it.
    protected List<AcaoEListadeOfertas> listaoferta;

    /**
     * Obtém o valor da propriedade urltotem.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getUrltotem() {
        return urltotem;
    }

    /**
     * Define o valor da propriedade urltotem.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setUrltotem(String value) {
        this.urltotem = value;
    }

    /**
     * Gets the value of the listaoferta property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the listaoferta property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getListaoferta().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link AcaoEListadeOfertas }
     * 
     * 
     */
    public List<AcaoEListadeOfertas> getListaoferta() {
        // Created lazily so the getter never returns null. Items added to the returned list are
        // marshalled.
        if (listaoferta == null) {
            listaoferta = new ArrayList<AcaoEListadeOfertas>();
        }
        return this.listaoferta;
    }

}
