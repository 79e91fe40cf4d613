/*
 * Builds the cashback redemption request: document number, PIN, amount and transaction key,
 * serialized by Gson with senha sent as pin and chaveTransacao as idTransacao.
 */
package daldanor.integracao.crm.retailthink;

import com.google.gson.annotations.SerializedName;

public class RetailThinkCashBackResgateRequest extends RetailThinkRequest {

    private String cpfCnpj;
    @SerializedName(value = "pin")
    private String senha;
    /**
     * Amount to redeem, sent as a raw double with no rounding or range check here.
     */
    private double valor;
    @SerializedName(value = "idTransacao")
    private String chaveTransacao;

    public RetailThinkCashBackResgateRequest() {

    }
    
    public void setCpfCnpj(String cpfCnpj) {
        this.cpfCnpj = cpfCnpj;
    }

    public String getCpfCnpj() {
        return cpfCnpj;
    }

    public void setSenha(String senha) {
        this.senha = senha;
    }

    public void setValor(double valor) {
        this.valor = valor;
    }

    public void setChaveTransacao(String chaveTransacao) {
        this.chaveTransacao = chaveTransacao;
    }

}
