/*
 * One sale payment as written to JSON: type text, amount, card BIN and how the BIN was entered.
 */
package daldanor.integracao.crm.aberto;

import com.google.gson.annotations.SerializedName;

public class MeioPagtoVenda {

    @SerializedName("paymentType")
    private String tipoMeioPagto;
    @SerializedName("paymentValue")
    private double valor;
    @SerializedName("cardBin")
    private String bin;
    @SerializedName("entryMode")
    private int tipoEntradaBin;


    /**
     * Sends getTexto, not the code, so DINHEIRO becomes "CASH". A null argument keeps the earlier
     * value.
     */
    public void setTipoMeioPagto(MeioPagtoTipo tipo) {
        if (tipo != null) {
            this.tipoMeioPagto = tipo.getTexto();
        }
    }

    public void setValor(double valor) {
        this.valor = valor;
    }

    public void setBin(String bin) {
        this.bin = bin;
    }

    /**
     * Null is ignored, leaving entryMode at 0, which no TipoEntradaBin uses.
     */
    public void setTipoEntradaBin(TipoEntradaBin tipo) {
        if (tipo != null) {
            this.tipoEntradaBin = tipo.getCodigo();
        }
    }

}
