package daldanor.integracao.crm.mercafacil;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * Answer of the v2 transaction start: the new transaction id, whether the customer belongs to the
 * club and the customer's data.
 */
public class MercaFacilConsultaClienteResponse extends MercaFacilResponse {

	/**
	 * Mapped to the JSON key transaction_id instead of the field name.
	 */
	@SerializedName("transaction_id")
	private String transacaoId;
	/**
	 * Stays false when the reply omits the key.
	 */
	private boolean pertenceClube;
	/**
	 * Null when the reply carries no customer object.
	 */
	private Cliente cliente;

	public static class Cliente {
		private String nome;
		private Date dataAniversario;

		public String getNome() {
			return nome;
		}

		public Date getDataAniversario() {
			return dataAniversario;
		}
	}

	public String getTransacaoId() {
		return transacaoId;
	}

	public boolean isPertenceClube() {
		return pertenceClube;
	}

	public Cliente getCliente() {
		return cliente;
	}
}
