/*
 * Request body holding only the login data. With a single child the unordered mapping has no
 * effect, and the setter accepts null even though the element is marked required.
 */
package daldanor.integracao.crm.marka;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CampoObrigatorioRequestType", propOrder = {

})
public class CampoObrigatorioRequestType {

    @XmlElement(required = true)
    protected LoginInfo dadosLogin;

    public LoginInfo getDadosLogin() {
        return dadosLogin;
    }

    public void setDadosLogin(LoginInfo value) {
        this.dadosLogin = value;
    }
}
