/*
 * Wraps the repeated itemindicado elements, each bound to one RetornoItemsArray.
 */
package daldanor.integracao.crm.marka;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RetornoItems", propOrder = {
    "itemindicado"
})
public class RetornoItems {

    protected List<RetornoItemsArray> itemindicado;

    // Creates the list lazily and returns the same live instance on each call. There is no setter,
    // so entries are added through the returned list.
    public List<RetornoItemsArray> getItemindicado() {
        if (itemindicado == null) {
            itemindicado = new ArrayList<>();
        }
        return this.itemindicado;
    }

}
