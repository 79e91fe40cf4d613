package daldanor.integracao.crm.marka;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Holds the repeated EstadoCivil elements. The capitalised element name differs from the field
 * name.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "lista", propOrder = {
    "estadoCivil"
})
public class Lista {

    @XmlElement(name = "EstadoCivil")
    protected List<EstadoCivil> estadoCivil;

    /**
     * Gets the value of the estadoCivil property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the estadoCivil property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getEstadoCivil().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link EstadoCivil }
     * 
     * 
     */
    public List<EstadoCivil> getEstadoCivil() {
        // Created lazily so the getter never returns null. An empty list means no EstadoCivil
        // elements were present.
        if (estadoCivil == null) {
            estadoCivil = new ArrayList<EstadoCivil>();
        }
        return this.estadoCivil;
    }

}
