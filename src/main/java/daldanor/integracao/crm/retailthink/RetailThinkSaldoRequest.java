/*
 * Balance inquiry request body, carrying only the cpfCnpj document number under that same JSON
 * key.
 */
package daldanor.integracao.crm.retailthink;

public class RetailThinkSaldoRequest extends RetailThinkRequest {

    private String cpfCnpj;

    public RetailThinkSaldoRequest() {

    }

    public void setCpfCnpj(String cpfCnpj) {
        this.cpfCnpj = cpfCnpj;
    }

    public String getCpfCnpj() {
        return cpfCnpj;
    }

}
