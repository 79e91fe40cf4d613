/*
 * Builds the customer pre-registration request, with Gson sending cpfCnpj as cpf, codigoOperador
 * as codOperador and numeroEmpresa as nroEmpresa. All four values are strings set one by one, and
 * only the document number has a getter.
 */
package daldanor.integracao.crm.retailthink;

import com.google.gson.annotations.SerializedName;

public class RetailThinkClientePreCadastroRequest extends RetailThinkRequest {

    @SerializedName(value = "cpf")
    private String cpfCnpj;
    @SerializedName(value = "celular")
    private String celular;
    @SerializedName(value = "codOperador")
    private String codigoOperador;
    /**
     * Company number kept as text, so whatever form the caller gives is sent unchanged.
     */
    @SerializedName(value = "nroEmpresa")
    private String numeroEmpresa;

    public RetailThinkClientePreCadastroRequest() {
    }

    public void setCpfCnpj(String cpfCnpj) {
        this.cpfCnpj = cpfCnpj;
    }

    public String getCpfCnpj() {
        return cpfCnpj;
    }

    public void setCelular(String celular) {
        this.celular = celular;
    }

    public void setCodigoOperador(String codigoOperador) {
        this.codigoOperador = codigoOperador;
    }

    public void setNumeroEmpresa(String numeroEmpresa) {
        this.numeroEmpresa = numeroEmpresa;
    }

}
