/*
 * Wraps the reply in one CampoObrigatorioreturn under the element listaCampo, named after the
 * field. JAXB sets the field directly when unmarshalling.
 */
package daldanor.integracao.crm.marka;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CampoObrigatorioResponseType", propOrder = {

})
public class CampoObrigatorioResponseType {

    @XmlElement(required = true)
    protected CampoObrigatorioreturn listaCampo;

    public CampoObrigatorioreturn getListaCampo() {
        return listaCampo;
    }

    public void setListaCampo(CampoObrigatorioreturn value) {
        this.listaCampo = value;
    }
}
