/*
 * Carries the data for a product offer call: a phase, a CPF, a card value, the offer items and the
 * login block. Each field maps to an XML element with the field's own name, and the accessors just
 * read or replace one field without checks.
 */
package daldanor.integracao.crm.marka;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The empty propOrder lets the five elements arrive in any order. required = true marks each one
 * mandatory in a generated schema, but no setter checks it, and JAXB does not enforce it when
 * unmarshalling without a schema; a null field is simply left out when marshalled.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "OfertaProdutoRequestType", propOrder = {

})
public class OfertaProdutoRequestType {

    @XmlElement(required = true)
    protected String fase;
    @XmlElement(required = true)
    protected String cpf;
    @XmlElement(required = true)
    protected String cartao;
    @XmlElement(required = true)
    protected Itensoferta itensoferta;
    @XmlElement(required = true)
    protected LoginInfo dadosLogin;
    

    public String getFase() {
        return fase;
    }

    public void setFase(String value) {
        this.fase = value;
    }

    public String getCpf() {
        return cpf;
    }

    public void setCpf(String value) {
        this.cpf = value;
    }

    public String getCartao() {
        return cartao;
    }

    public void setCartao(String value) {
        this.cartao = value;
    }

    public Itensoferta getItensoferta() {
        return itensoferta;
    }

    public void setItensoferta(Itensoferta value) {
        this.itensoferta = value;
    }

    public LoginInfo getDadosLogin() {
        return dadosLogin;
    }

    public void setDadosLogin(LoginInfo value) {
        this.dadosLogin = value;
    }

}
