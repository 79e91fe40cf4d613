/*
 * Pairs a Produto with a LoginInfo as one request body, with JAXB binding the fields directly.
 */
package daldanor.integracao.crm.marka;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CadastrarProdutoRequestType", propOrder = {

})
public class CadastrarProdutoRequestType {

    // The explicit name gives this element the capitalised tag Produto, while dadosLogin keeps its
    // field name. The empty propOrder lets the two appear in either order.
    @XmlElement(name = "Produto", required = true)
    protected Produto produto;
    @XmlElement(required = true)
    protected LoginInfo dadosLogin;

    public Produto getProduto() {
        return produto;
    }

    public void setProduto(Produto value) {
        this.produto = value;
    }

    public LoginInfo getDadosLogin() {
        return dadosLogin;
    }

    public void setDadosLogin(LoginInfo value) {
        this.dadosLogin = value;
    }
}
