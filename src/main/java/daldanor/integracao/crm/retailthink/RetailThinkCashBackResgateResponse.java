/*
 * Reads the cashback redemption reply, whose data block gives the remaining balance and the
 * transaction key of the redemption.
 */
package daldanor.integracao.crm.retailthink;

import com.google.gson.annotations.SerializedName;

public class RetailThinkCashBackResgateResponse extends RetailThinkResponse {

    @SerializedName(value = "data")
    private VorticeCashBack cashBack;

    public RetailThinkCashBackResgateResponse() {

    }

    /**
     * Falls back to 0 when data is absent, the same way the other balance replies do.
     */
    public double getSaldoRestante() {
        if (cashBack == null) {
            return 0;
        }

        return cashBack.getSaldoRestante();
    }

    /**
     * Gives null rather than throwing when data is absent, so callers must check for null before
     * using the key.
     */
    public String getChaveTransacao() {
        if (cashBack == null) {
            return null;
        }

        return cashBack.getChaveTransacao();
    }

    public class VorticeCashBack {

        private double saldoRestante;
        @SerializedName(value = "idTransacao")
        private String chaveTransacao;

        public double getSaldoRestante() {
            return saldoRestante;
        }

        public String getChaveTransacao() {
            return chaveTransacao;
        }

    }

}
