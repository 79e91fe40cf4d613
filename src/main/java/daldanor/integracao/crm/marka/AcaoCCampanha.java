/*
 * JAXB binding of action C: one campaign's id, name and message as strings in propOrder sequence.
 * Acao holds several of these in a list.
 */
package daldanor.integracao.crm.marka;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Action C of a reply: a campaign the consumer takes part in.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "acaoCCampanha", propOrder = {"idcampanha", "nome", "mensagem"})
public class AcaoCCampanha {

    // The id is kept as text, so zero-padded or non-numeric ids come through unchanged.
    protected String idcampanha;
    protected String nome;
    protected String mensagem;

    public String getIdcampanha() {
        return idcampanha;
    }

    public void setIdcampanha(String value) {
        this.idcampanha = value;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String value) {
        this.nome = value;
    }

    public String getMensagem() {
        return mensagem;
    }

    public void setMensagem(String value) {
        this.mensagem = value;
    }
}
