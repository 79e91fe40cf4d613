/*
 * JAXB binding of action A: the consumer's registration fields, read and written as child elements
 * in propOrder sequence. The same type serves as the data sent in a registration update. Every
 * value is a plain string with no parsing or checks.
 */
package daldanor.integracao.crm.marka;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Action A of a reply: the consumer's registration data.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "acaoACadastro", propOrder = {"nome", "cpf", "email", "celular", "datanascimento"})
public class AcaoACadastro {

    protected String nome;
    // The CPF is text, so leading zeros are kept.
    protected String cpf;
    protected String email;
    protected String celular;
    // The birth date is the raw element text; this class applies no date format.
    protected String datanascimento;

    public String getNome() {
        return nome;
    }

    public void setNome(String value) {
        this.nome = value;
    }

    public String getCpf() {
        return cpf;
    }

    public void setCpf(String value) {
        this.cpf = value;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String value) {
        this.email = value;
    }

    public String getCelular() {
        return celular;
    }

    public void setCelular(String value) {
        this.celular = value;
    }

    public String getDatanascimento() {
        return datanascimento;
    }

    public void setDatanascimento(String value) {
        this.datanascimento = value;
    }
}
