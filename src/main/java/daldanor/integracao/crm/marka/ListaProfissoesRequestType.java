package daldanor.integracao.crm.marka;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The request carries only the login data.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ListaProfissoesRequestType", propOrder = {})
public class ListaProfissoesRequestType {

    // Schema-required login data; it is not enforced at unmarshalling time unless validation is
    // on.
    @XmlElement(required = true)
    protected LoginInfo dadosLogin;

    /**
     * Obtém o valor da propriedade dadosLogin.
     * 
     * @return
     *     possible object is
     *     {@link LoginInfo }
     *     
     */
    public LoginInfo getDadosLogin() {
        return dadosLogin;
    }

    /**
     * Define o valor da propriedade dadosLogin.
     * 
     * @param value
     *     allowed object is
     *     {@link LoginInfo }
     *     
     */
    public void setDadosLogin(LoginInfo value) {
        this.dadosLogin = value;
    }

}
