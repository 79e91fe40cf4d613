package daldanor.integracao.crm.mercafacil;

import com.google.gson.annotations.SerializedName;

/**
 * Request carrying only the transaction id of a MercaFácil flow.
 */
public class MercaFacilTransacaoRequest {
	/**
	 * Written and read under the key transaction_id.
	 */
	@SerializedName("transaction_id")
	private String transacaoId;

	public String getTransacaoId() {
		return transacaoId;
	}

	public void setTransacaoId(String transacaoId) {
		this.transacaoId = transacaoId;
	}

}
