/*
 * Response type extending SuperCResponse; its JSON "Data" member is read into a Cliente, exposed
 * only through a getter.
 */
package daldanor.integracao.superc.entidade;

import daldanor.integracao.superc.SuperCResponse;

import com.google.gson.annotations.SerializedName;

public class ClienteRetornoRegistro extends SuperCResponse {

    @SerializedName("Data")
    private Cliente cliente;

    public Cliente getCliente() {
        return cliente;
    }

}
