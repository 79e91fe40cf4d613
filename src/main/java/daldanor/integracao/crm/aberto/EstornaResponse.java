/*
 * Holds a reversal result decoded by Gson: a screen message, a formatted receipt text, the total
 * reversed and the per-item reversals. Of these, only msgTela has a getter in this class.
 */
package daldanor.integracao.crm.aberto;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class EstornaResponse extends AbertoResponse {

    @SerializedName("message")
    private String msgTela;
    @SerializedName("formattedMessage")
    private String msgCupom;
    @SerializedName("benefitReversalItems")
    private List<Produto> itens;
    @SerializedName("reversedAmount")
    private double valorEstornado;

    public EstornaResponse() {
        super();
    }

    public String getMsgTela() {
        return msgTela;
    }

    /**
     * Per-item reversal. Its quantity is a double, though EstornaRequest sends quantity as an int.
     */
    public class Produto {
        @SerializedName("productIdentifierTypeId")
        private int tipoCodigo;
        @SerializedName("productCode")
        private String codigo;
        @SerializedName("reversedValue")
        private double valorEstornado;
        @SerializedName("quantity")
        private double qtde;
    }
}
