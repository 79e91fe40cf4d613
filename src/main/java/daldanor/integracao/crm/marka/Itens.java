package daldanor.integracao.crm.marka;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Holder for the repeated vendaitem elements. There is no setter; callers change the list that the
 * getter returns.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "itens", propOrder = {
    "vendaitem"
})
public class Itens {

    protected List<VendaitemMarka> vendaitem;

    /**
     * Gets the value of the vendaitem property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the vendaitem property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getVendaitem().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link VendaitemMarka }
     * 
     * 
     */
    public List<VendaitemMarka> getVendaitem() {
        // Created on first access, so callers never receive null. When no vendaitem elements are
        // present, the result is an empty list.
        if (vendaitem == null) {
            vendaitem = new ArrayList<VendaitemMarka>();
        }
        return this.vendaitem;
    }

}
