/*
 * Customer data parsed from the lookup reply.
 */
package daldanor.integracao.crm.propz;

/**
 * Customer as Propz knows them: name, whether registered and complete, and whether a pre-approved card is available.
 */
public class PropzClienteResponse {
	/**
	 * The name and surname arrive as two separate fields, so any display must join them itself.
	 */
	private String nome;
	private String sobreNome;
	private boolean registrado;
	/**
	 * Kept separate from registrado, so a customer can be known to Propz while still lacking part
	 * of the registration.
	 */
	private boolean cadastroCompleto;
	/**
	 * Flags whether a pre-approved card offer exists for the customer.
	 */
	private boolean temCredito;

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public String getSobreNome() {
		return sobreNome;
	}

	public void setSobreNome(String sobreNome) {
		this.sobreNome = sobreNome;
	}

	public boolean isRegistrado() {
		return registrado;
	}

	public void setRegistrado(boolean registrado) {
		this.registrado = registrado;
	}

	public boolean isCadastroCompleto() {
		return cadastroCompleto;
	}

	public void setCadastroCompleto(boolean cadastroCompleto) {
		this.cadastroCompleto = cadastroCompleto;
	}

	public boolean isTemCredito() {
		return temCredito;
	}

	public void setTemCredito(boolean temCredito) {
		this.temCredito = temCredito;
	}

}
