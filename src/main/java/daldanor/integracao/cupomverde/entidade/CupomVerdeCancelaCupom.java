/*
 * Holds the access key of a coupon to cancel; Gson writes it as "chave", and the retry queue
 * stores it in that JSON form.
 */
package daldanor.integracao.cupomverde.entidade;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CupomVerdeCancelaCupom implements Serializable {
	private static final long serialVersionUID = 1L;

	@SerializedName("chave")
	private String chaveAcesso;

	public String getChaveAcesso() {
		return chaveAcesso;
	}
	public void setChaveAcesso(String chaveAcesso) {
		this.chaveAcesso = chaveAcesso;
	}

}
