package daldanor.integracao.crm.marka;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Holds the repeated ocorrencias elements. Changes are made through the live list returned by the
 * getter.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "listaocorrencias1", propOrder = {
    "ocorrencias"
})
public class Listaocorrencias1 {

    protected List<Ocorrencias> ocorrencias;

    /**
     * Gets the value of the ocorrencias property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the ocorrencias property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getOcorrencias().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link Ocorrencias }
     * 
     * 
     */
    public List<Ocorrencias> getOcorrencias() {
        // Created lazily so the getter never returns null. When no elements are present, the
        // result is an empty list.
        if (ocorrencias == null) {
            ocorrencias = new ArrayList<Ocorrencias>();
        }
        return this.ocorrencias;
    }

}
