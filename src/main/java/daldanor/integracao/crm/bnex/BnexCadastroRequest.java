/*
 * Request body for the pre-registration call. Gson writes each field under the JSON name in its
 * annotation, and the fields are filled only through the setters, which cadastraCliente calls
 * before serializing.
 */
package daldanor.integracao.crm.bnex;

import com.google.gson.annotations.SerializedName;

public class BnexCadastroRequest {

  @SerializedName("token")
  private String token;
  @SerializedName("cpfcnpj")
  private String cpfCnpj;
  @SerializedName("celular")
  private String celular;
  @SerializedName("idClassificacao")
  private int classificacao;

  public void setToken(final String token) {
    this.token = token;
  }

  public void setCpfCnpj(final String cpfCnpj) {
    this.cpfCnpj = cpfCnpj;
  }

  public void setCelular(final String celular) {
    this.celular = celular;
  }

  public void setClassificacao(final int classificacao) {
    this.classificacao = classificacao;
  }
}
