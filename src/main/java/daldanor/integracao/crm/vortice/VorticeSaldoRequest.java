/*
 * Request for a balance query, holding only the CPF or CNPJ to look up.
 */
package daldanor.integracao.crm.vortice;

public class VorticeSaldoRequest extends VorticeRequest {
	
	private String cpfCnpj;

	public void setCpfCnpj(String cpfCnpj) {
		this.cpfCnpj = cpfCnpj;		
	}

	public String getCpfCnpj() {
		return cpfCnpj;	
		
	}

}
