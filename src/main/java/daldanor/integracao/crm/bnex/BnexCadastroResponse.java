/*
 * Gson target for a successful pre-registration reply, reading the client id from the idcliente
 * key.
 */
package daldanor.integracao.crm.bnex;

import com.google.gson.annotations.SerializedName;

public class BnexCadastroResponse {

  @SerializedName("idcliente")
  private int idCliente;

  public int getIdCliente() {
    return idCliente;
  }
}
