/*
 * Reads the balance reply, whose data block holds the balance.
 */
package daldanor.integracao.crm.retailthink;

import com.google.gson.annotations.SerializedName;

public class RetailThinkSaldoResponse extends RetailThinkResponse {

    @SerializedName(value = "data")
    private VorticeSaldo saldo;

    public RetailThinkSaldoResponse() {

    }

    /**
     * Returns 0 when data is missing, so callers cannot tell an absent block from a zero balance.
     */
    public double getSaldo() {
        if (saldo == null) {
            return 0;
        }

        return saldo.getSaldo();
    }

    public class VorticeSaldo {

        private double saldo;

        public double getSaldo() {
            return saldo;
        }

    }

}
