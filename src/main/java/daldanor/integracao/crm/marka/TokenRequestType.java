/*
 * Carries the fields for a token request: an id_token value, an id_key value and the login block.
 */
package daldanor.integracao.crm.marka;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tokenRequestType", propOrder = {

})
public class TokenRequestType {

    // idToken and idKey map to id_token and id_key in XML. The empty propOrder lets the three
    // elements come in any order, and required = true only marks them mandatory in a generated
    // schema.
    @XmlElement(name = "id_token", required = true)
    protected String idToken;
    @XmlElement(name = "id_key", required = true)
    protected String idKey;
    @XmlElement(required = true)
    protected LoginInfo dadosLogin;

    public String getIdToken() {
        return idToken;
    }

    public void setIdToken(String value) {
        this.idToken = value;
    }

    public String getIdKey() {
        return idKey;
    }

    public void setIdKey(String value) {
        this.idKey = value;
    }

    public LoginInfo getDadosLogin() {
        return dadosLogin;
    }

    public void setDadosLogin(LoginInfo value) {
        this.dadosLogin = value;
    }

}
