package daldanor.integracao.crm.marka;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Wraps the list of ocorrencias in a Listaocorrencias1 container.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ListaOcorrenciaResponseType", propOrder = {})
public class ListaOcorrenciaResponseType {

    // May be null if the service leaves the element out, even though the schema marks it required.
    @XmlElement(required = true)
    protected Listaocorrencias1 listaocorrencias;

    /**
     * Obtém o valor da propriedade listaocorrencias.
     * 
     * @return
     *     possible object is
     *     {@link Listaocorrencias1 }
     *     
     */
    public Listaocorrencias1 getListaocorrencias() {
        return listaocorrencias;
    }

    /**
     * Define o valor da propriedade listaocorrencias.
     * 
     * @param value
     *     allowed object is
     *     {@link Listaocorrencias1 }
     *     
     */
    public void setListaocorrencias(Listaocorrencias1 value) {
        this.listaocorrencias = value;
    }

}
