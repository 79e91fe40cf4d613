/*
 * Request body with a fase string, an identifier string and a LoginInfo. Unlike
 * EstornaVendaParcialRequestType, it names its target by a single id rather than an AcaoEstorno.
 */
package daldanor.integracao.crm.marka;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "EstornaVendaRequestType", propOrder = {

})
public class EstornaVendaRequestType {

    @XmlElement(required = true)
    protected String fase;
    // The explicit name maps this camel-case field to the element id_vendapdv. Renaming the field
    // leaves the XML unchanged, but removing the annotation would rename the element to
    // idVendapdv.
    @XmlElement(name = "id_vendapdv", required = true)
    protected String idVendapdv;
    @XmlElement(required = true)
    protected LoginInfo dadosLogin;

    public String getFase() {
        return fase;
    }

    public void setFase(String value) {
        this.fase = value;
    }

    public String getIdVendapdv() {
        return idVendapdv;
    }

    public void setIdVendapdv(String value) {
        this.idVendapdv = value;
    }

    public LoginInfo getDadosLogin() {
        return dadosLogin;
    }

    public void setDadosLogin(LoginInfo value) {
        this.dadosLogin = value;
    }
}
