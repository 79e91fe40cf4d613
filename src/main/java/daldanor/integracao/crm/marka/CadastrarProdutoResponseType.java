/*
 * Holds the reply as one CadastroResult under the element Cadastro. It is mapped by field access,
 * so JAXB fills it without calling the setter.
 */
package daldanor.integracao.crm.marka;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CadastrarProdutoResponseType", propOrder = {

})
public class CadastrarProdutoResponseType {

    @XmlElement(name = "Cadastro", required = true)
    protected CadastroResult cadastro;

    public CadastroResult getCadastro() {
        return cadastro;
    }

    public void setCadastro(CadastroResult value) {
        this.cadastro = value;
    }
}
