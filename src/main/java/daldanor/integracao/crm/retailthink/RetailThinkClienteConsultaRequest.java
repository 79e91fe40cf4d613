/*
 * Request body for a customer lookup, carrying only the cpfCnpj document number under that same
 * JSON key.
 */
package daldanor.integracao.crm.retailthink;

public class RetailThinkClienteConsultaRequest extends RetailThinkRequest {

    private String cpfCnpj;

    public String getCpfCnpj() {
        return cpfCnpj;
    }

    public void setCpfCnpj(String cpfCnpj) {
        this.cpfCnpj = cpfCnpj;
    }

}
