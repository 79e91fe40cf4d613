package daldanor.integracao.crm.mercafacil;

/**
 * Request identifying the customer by document within a transaction.
 */
public class MercaFacilClienteRequest extends MercaFacilTransacaoRequest {
	/**
	 * Sent alongside the inherited transaction_id to identify the customer.
	 */
	private String cpfCnpj;

	public String getCpfCnpj() {
		return cpfCnpj;
	}

	public void setCpfCnpj(String cpfCnpj) {
		this.cpfCnpj = cpfCnpj;
	}

}
