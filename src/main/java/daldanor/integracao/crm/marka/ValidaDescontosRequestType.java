package daldanor.integracao.crm.marka;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Empty propOrder maps to xs:all, so the elements of this request may be marshalled in any order.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ValidaDescontosRequestType", propOrder = {

})
public class ValidaDescontosRequestType {

    // required only shapes the generated schema. Marshalling still omits a null field, so callers
    // must set every value themselves.
    @XmlElement(required = true)
    protected String cpfcnpj;
    @XmlElement(required = true)
    protected String cartao;
    // Net total and redemption amount are sent as preformatted strings, and the caller owns their
    // decimal format.
    @XmlElement(required = true)
    protected String valortotalliquido;
    // Maps to valor_resgate on the wire, the same name used in ValidaDescontos and VendaMarka.
    @XmlElement(name = "valor_resgate", required = true)
    protected String valorResgate;
    // Credentials travel inside each request body rather than in a header.
    @XmlElement(required = true)
    protected LoginInfo dadosLogin;

    /**
     * Gets the value of the cpfcnpj property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getCpfcnpj() {
        return cpfcnpj;
    }

    /**
     * Sets the value of the cpfcnpj property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setCpfcnpj(String value) {
        this.cpfcnpj = value;
    }

    /**
     * Gets the value of the cartao property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getCartao() {
        return cartao;
    }

    /**
     * Sets the value of the cartao property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setCartao(String value) {
        this.cartao = value;
    }

    /**
     * Gets the value of the valortotalliquido property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getValortotalliquido() {
        return valortotalliquido;
    }

    /**
     * Sets the value of the valortotalliquido property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setValortotalliquido(String value) {
        this.valortotalliquido = value;
    }

    /**
     * Gets the value of the valorResgate property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getValorResgate() {
        return valorResgate;
    }

    /**
     * Sets the value of the valorResgate property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setValorResgate(String value) {
        this.valorResgate = value;
    }

    /**
     * Gets the value of the dadosLogin property.
     *
     * @return possible object is {@link LoginInfo }
     *
     */
    public LoginInfo getDadosLogin() {
        return dadosLogin;
    }

    /**
     * Sets the value of the dadosLogin property.
     *
     * @param value allowed object is {@link LoginInfo }
     *
     */
    public void setDadosLogin(LoginInfo value) {
        this.dadosLogin = value;
    }

}
