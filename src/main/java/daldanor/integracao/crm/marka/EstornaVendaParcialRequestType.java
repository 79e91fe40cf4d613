/*
 * Request body combining a fase string, an AcaoEstorno and a LoginInfo. It has the same shape as
 * the lookup request, with AcaoEstorno in place of the search criteria.
 */
package daldanor.integracao.crm.marka;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "EstornaVendaParcialRequestType", propOrder = {

})
public class EstornaVendaParcialRequestType {

    // All three elements are marked required in the mapping, yet each setter accepts null and
    // nothing here enforces the rule. The empty propOrder lets the elements arrive in any order.
    @XmlElement(required = true)
    protected String fase;
    @XmlElement(required = true)
    protected AcaoEstorno estorno;
    @XmlElement(required = true)
    protected LoginInfo dadosLogin;

    public String getFase() {
        return fase;
    }

    public void setFase(String value) {
        this.fase = value;
    }

    public AcaoEstorno getEstorno() {
        return estorno;
    }

    public void setEstorno(AcaoEstorno value) {
        this.estorno = value;
    }

    public LoginInfo getDadosLogin() {
        return dadosLogin;
    }

    public void setDadosLogin(LoginInfo value) {
        this.dadosLogin = value;
    }
}
