package daldanor.integracao.cupomverde.entidade;

/**
 * Request of the customer lookup by CPF at sale opening.
 */
public class CupomVerdeConsultaCpf {
	/**
	 * CPF kept as text, which keeps leading zeros.
	 */
	private String cpf;

	public String getCpf() {
		return cpf;
	}

	public void setCpf(String cpf) {
		this.cpf = cpf;
	}

}
