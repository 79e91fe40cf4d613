/*
 * Request body of a registration update: the consumer's data, reusing the action A type, followed
 * by login data in that element order.
 */
package daldanor.integracao.crm.marka;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Request of AtualizaCadastro: the consumer's new data.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AtualizaCadastroRequestType", propOrder = {"cadastro", "dadosLogin"})
public class AtualizaCadastroRequestType {

    protected AcaoACadastro cadastro;
    // When left null, JAXB writes no dadosLogin element, so the request goes without credentials.
    protected LoginInfo dadosLogin;

    public AcaoACadastro getCadastro() {
        return cadastro;
    }

    public void setCadastro(AcaoACadastro value) {
        this.cadastro = value;
    }

    public LoginInfo getDadosLogin() {
        return dadosLogin;
    }

    public void setDadosLogin(LoginInfo value) {
        this.dadosLogin = value;
    }
}
