/*
 * Request carrying the customer's CPF as the JSON field registration; the sale and price requests
 * extend it.
 */
package daldanor.integracao.crm.crescevenda;

import com.google.gson.annotations.SerializedName;

public class CresceVendaConsultarRequest extends CresceVendaRequest {

	@SerializedName("registration")
	private String cpf;
	
	public void setCpf(final String cpf) {
		this.cpf = cpf;
	}
	
	public String getCpf() {
		return cpf;
	}
	
}
