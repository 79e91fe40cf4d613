/*
 * Holds a confirmation result decoded by Gson. The message key lands in erro, so getErro returns
 * the server's text, or null when the key is absent.
 */
package daldanor.integracao.crm.aberto;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ConfirmaResponse extends AbertoResponse {

    @SerializedName("message")
    private String erro;
    @SerializedName("attributes")
    private List<Atributos> atributos;

    public ConfirmaResponse() {
        super();
    }

    public String getErro() {
        return this.erro;
    }

    public void setErro(String erro) {
        this.erro = erro;
    }
}
