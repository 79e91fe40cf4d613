/*
 * Wraps the customer lookup reply. Gson places the data block in cliente, which stays null when
 * that block is absent.
 */
package daldanor.integracao.crm.retailthink;

import com.google.gson.annotations.SerializedName;

public class RetailThinkClienteConsultaResponse extends RetailThinkResponse {

    @SerializedName(value = "data")
    private RetailThinkCliente cliente;

    public RetailThinkClienteConsultaResponse() {

    }

    public RetailThinkCliente getCliente() {
        return cliente;
    }

}
