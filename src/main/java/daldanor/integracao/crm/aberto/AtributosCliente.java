package daldanor.integracao.crm.aberto;

import com.google.gson.annotations.SerializedName;

/**
 * Information about the customer returned by the customer lookup (name, balance...), as a key and
 * a value.
 */
public class AtributosCliente {

    /**
     * Filled only by Gson, since there are no setters and no constructor that takes arguments.
     */
    @SerializedName("key")
    private String chave;
    @SerializedName("value")
    private String valor;

    public String getChave() {
        return chave;
    }

    public String getValor() {
        return valor;
    }
}
