package daldanor.integracao.crm.marka;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The root element holds one EstadoCivil element, which in turn holds a Lista of EstadoCivil
 * entries.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "listaEstadoCivilResponseType", propOrder = {})
public class ListaEstadoCivilResponseType {

    // The wire name EstadoCivil names the container here, not a single entry.
    @XmlElement(name = "EstadoCivil", required = true)
    protected Lista estadoCivil;

    /**
     * Obtém o valor da propriedade estadoCivil.
     * 
     * @return
     *     possible object is
     *     {@link Lista }
     *     
     */
    public Lista getEstadoCivil() {
        return estadoCivil;
    }

    /**
     * Define o valor da propriedade estadoCivil.
     * 
     * @param value
     *     allowed object is
     *     {@link Lista }
     *     
     */
    public void setEstadoCivil(Lista value) {
        this.estadoCivil = value;
    }

}
