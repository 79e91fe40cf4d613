package daldanor.integracao.crm.marka;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Holder for the repeated vendaitemoferta elements, changed only through the list returned by the
 * getter.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "itensoferta", propOrder = {
    "vendaitemoferta"
})
public class Itensoferta {

    protected List<Vendaitemoferta> vendaitemoferta;

    /**
     * Gets the value of the vendaitemoferta property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the vendaitemoferta property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getVendaitemoferta().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link Vendaitemoferta }
     * 
     * 
     */
    public List<Vendaitemoferta> getVendaitemoferta() {
        // Created on first access so the getter never returns null. Adding to the returned list
        // adds elements to the XML output.
        if (vendaitemoferta == null) {
            vendaitemoferta = new ArrayList<Vendaitemoferta>();
        }
        return this.vendaitemoferta;
    }

}
