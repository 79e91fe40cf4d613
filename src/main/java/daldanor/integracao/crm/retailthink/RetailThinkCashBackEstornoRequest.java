/*
 * Builds the cashback reversal request body, sent as JSON with cpfCnpj and idTransacao, the latter
 * filled from chaveTransacao. Only the document number can be read back.
 */
package daldanor.integracao.crm.retailthink;

import com.google.gson.annotations.SerializedName;

public class RetailThinkCashBackEstornoRequest extends RetailThinkRequest {

    private String cpfCnpj;
    @SerializedName("idTransacao")
    private String chaveTransacao;

    public RetailThinkCashBackEstornoRequest() {
    }

    public void setCpfCnpj(String cpfCnpj) {
        this.cpfCnpj = cpfCnpj;
    }

    public String getCpfCnpj() {
        return cpfCnpj;
    }

    public void setChaveTransacao(String chaveTransacao) {
        this.chaveTransacao = chaveTransacao;
    }

}
