package daldanor.integracao.crm.marka;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * FIELD access binds the protected fields directly, so the getters and setters play no part in the
 * XML mapping. The empty propOrder allows the child elements to arrive in any order.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "IndicacaoProdutoRequestType", propOrder = {})
public class IndicacaoProdutoRequestType {

    // Marked required in the schema. Unmarshalling does not enforce this unless schema validation
    // is on, so the field can still be null after a read.
    @XmlElement(required = true)
    protected String cpfCnpj;
    @XmlElement(required = true)
    protected String cartao;
    // The XML element name is capitalised, unlike the Java field. Keep the name value if the field
    // is renamed.
    @XmlElement(name = "ProdutosOrigem", required = true)
    protected ItemOrigem produtosOrigem;
    // Login credentials sent with the request; every request type in this service carries a
    // dadosLogin element.
    @XmlElement(required = true)
    protected LoginInfo dadosLogin;

    /**
     * Obtém o valor da propriedade cpfCnpj.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCpfCnpj() {
        return cpfCnpj;
    }

    /**
     * Define o valor da propriedade cpfCnpj.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCpfCnpj(String value) {
        this.cpfCnpj = value;
    }

    /**
     * Obtém o valor da propriedade cartao.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCartao() {
        return cartao;
    }

    /**
     * Define o valor da propriedade cartao.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCartao(String value) {
        this.cartao = value;
    }

    /**
     * Obtém o valor da propriedade produtosOrigem.
     * 
     * @return
     *     possible object is
     *     {@link ItemOrigem }
     *     
     */
    public ItemOrigem getProdutosOrigem() {
        return produtosOrigem;
    }

    /**
     * Define o valor da propriedade produtosOrigem.
     * 
     * @param value
     *     allowed object is
     *     {@link ItemOrigem }
     *     
     */
    public void setProdutosOrigem(ItemOrigem value) {
        this.produtosOrigem = value;
    }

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
