/*
 * Wraps a repeated list of Verificavenda entries under the retornovenda element name.
 */
package daldanor.integracao.crm.marka;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "retornovenda", propOrder = {
    "retornovenda"
})
public class Retornovenda {

    protected List<Verificavenda> retornovenda;

    // Returns the stored list, creating an empty one first if none exists. Changes made to the
    // returned list are what JAXB later marshals.
    public List<Verificavenda> getRetornovenda() {
        if (retornovenda == null) {
            retornovenda = new ArrayList<Verificavenda>();
        }
        return this.retornovenda;
    }

}
