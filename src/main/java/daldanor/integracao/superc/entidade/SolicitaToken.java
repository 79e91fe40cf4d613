/*
 * Carries a document, a phone and a seller code under the lowercase JSON keys documento, telefone
 * and vendedor. Those three fields can only be written; codigoLoja has no key mapping and is the
 * only value that can be read back.
 */
package daldanor.integracao.superc.entidade;

import com.google.gson.annotations.SerializedName;

public class SolicitaToken {
    @SerializedName("documento")
    private String cpf;
    @SerializedName("telefone")
    private String celular;
    @SerializedName("vendedor")
    private String codigoOperador;

    private String codigoLoja;

    public void setCpf(String cpf) {
        this.cpf = cpf;
    }

    public void setCelular(String celular) {
        this.celular = celular;
    }

    public void setCodigoOperador(String codigoOperador) {
        this.codigoOperador = codigoOperador;
    }

    public void setCodigoLoja(String codigoLoja) {
        this.codigoLoja = codigoLoja;
    }

    public String getCodigoLoja() {
        return codigoLoja;
    }
}
