/*
 * Holds one occurrence entry as three text values (name, code and error message). JAXB binds the
 * fields directly, so the getters and setters serve only Java callers.
 */
package daldanor.integracao.crm.marka;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * The propOrder writes nomeocorrencia, codocorrencia and msgerro in that order. Renaming a field
 * means changing this list too, because JAXB refuses to build a context when a propOrder name has
 * no matching property.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ocorrencias", propOrder = {
    "nomeocorrencia",
    "codocorrencia",
    "msgerro"
})
public class Ocorrencias {

    protected String nomeocorrencia;
    protected String codocorrencia;
    protected String msgerro;

    public String getNomeocorrencia() {
        return nomeocorrencia;
    }

    public void setNomeocorrencia(String value) {
        this.nomeocorrencia = value;
    }

    public String getCodocorrencia() {
        return codocorrencia;
    }

    public void setCodocorrencia(String value) {
        this.codocorrencia = value;
    }

    public String getMsgerro() {
        return msgerro;
    }

    public void setMsgerro(String value) {
        this.msgerro = value;
    }

}
