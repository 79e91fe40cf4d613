/*
 * Carries the criteria for a consumer lookup: document numbers, contact data, a numeric client
 * code, two social login identifiers and a generic value. Each is an optional field bound by name
 * through JAXB field access. The empty propOrder maps the fields to an unordered group, so an
 * incoming message may list them in any order, and any field left null is omitted when
 * marshalling. Nothing here checks which criteria are set or how many are combined.
 */
package daldanor.integracao.crm.marka;

import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DadosBusca", propOrder = {

})
public class DadosBusca {

    protected String cartao;
    protected String cpf;
    protected String cnpj;
    protected String email;
    protected String telefone;
    // This is the only criterion that is not a string. BigInteger takes codes of any length
    // without overflow, whereas cartao, cpf and cnpj stay strings, which keeps any leading zeros.
    protected BigInteger codcliente;
    protected String loginfacebook;
    protected String logingoogle;
    protected String genericobuscaconsumidor;

    public String getCartao() {
        return cartao;
    }

    public void setCartao(String value) {
        this.cartao = value;
    }

    public String getCpf() {
        return cpf;
    }

    public void setCpf(String value) {
        this.cpf = value;
    }

    public String getCnpj() {
        return cnpj;
    }

    public void setCnpj(String value) {
        this.cnpj = value;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String value) {
        this.email = value;
    }

    public String getTelefone() {
        return telefone;
    }

    public void setTelefone(String value) {
        this.telefone = value;
    }

    public BigInteger getCodcliente() {
        return codcliente;
    }

    public void setCodcliente(BigInteger value) {
        this.codcliente = value;
    }

    public String getLoginfacebook() {
        return loginfacebook;
    }

    public void setLoginfacebook(String value) {
        this.loginfacebook = value;
    }

    public String getLogingoogle() {
        return logingoogle;
    }

    public void setLogingoogle(String value) {
        this.logingoogle = value;
    }

    public String getGenericobuscaconsumidor() {
        return genericobuscaconsumidor;
    }

    public void setGenericobuscaconsumidor(String value) {
        this.genericobuscaconsumidor = value;
    }
}
