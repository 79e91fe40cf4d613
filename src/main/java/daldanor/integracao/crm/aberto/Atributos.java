package daldanor.integracao.crm.aberto;

import com.google.gson.annotations.SerializedName;

/**
 * Complementary attribute of a request or reply, as a key and a value.
 */
public class Atributos {

    /**
     * Gson maps the JSON names key and value onto these fields. The fields can be renamed, but the
     * annotations must match the JSON.
     */
    @SerializedName("key")
    private String chave;
    @SerializedName("value")
    private String valor;

    public Atributos() {
    }

    public Atributos(String chave, String valor) {
        this.chave = chave;
        this.valor = valor;
    }

    public String getChave() {
        return chave;
    }

    public String getValor() {
        return valor;
    }
}
