/*
 * Request for a customer lookup, holding only the CPF or CNPJ to look up.
 */
package daldanor.integracao.crm.vortice;

public class VorticeClienteConsultaRequest extends VorticeRequest {
	
	private String cpfCnpj;

	public String getCpfCnpj() {
		return cpfCnpj;
	}
	
	public void setCpfCnpj(String cpfCnpj) {
		this.cpfCnpj = cpfCnpj;
	}

}
