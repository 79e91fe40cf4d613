package daldanor.integracao.crm.marka;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Wraps the list of professions in a Profissoes container.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ListaProfissoesResponseType", propOrder = {})
public class ListaProfissoesResponseType {

    // May be null if the element is missing from the response.
    @XmlElement(required = true)
    protected Profissoes profissoes;

    /**
     * Obtém o valor da propriedade profissoes.
     * 
     * @return
     *     possible object is
     *     {@link Profissoes }
     *     
     */
    public Profissoes getProfissoes() {
        return profissoes;
    }

    /**
     * Define o valor da propriedade profissoes.
     * 
     * @param value
     *     allowed object is
     *     {@link Profissoes }
     *     
     */
    public void setProfissoes(Profissoes value) {
        this.profissoes = value;
    }

}
