/*
 * Reads the cashback reversal reply, whose data block holds the resulting balance.
 */
package daldanor.integracao.crm.retailthink;

import com.google.gson.annotations.SerializedName;

public class RetailThinkCashBackEstornoResponse extends RetailThinkResponse {
       
    @SerializedName(value = "data")
    private VorticeCashBack saldo;
    
    public RetailThinkCashBackEstornoResponse() {

    }
    
    /**
     * Returns 0 when the data block is missing, so an absent block and a zero balance look the
     * same to callers.
     */
    public double getSaldo() {
        if (saldo == null) {
            return 0;
        }
        return saldo.getSaldo();
    }

    
    public class VorticeCashBack {
        
        private double saldo;

        public double getSaldo() {
            return saldo;
        }

    }
    
}
