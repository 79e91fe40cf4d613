/*
 * Mutable bean that pairs the customer's identity and phone data with the code being confirmed;
 * every value is held as set, with no format checks.
 */
package daldanor.integracao.superc.entidade;

/**
 * Confirmation of the SMS code sent to the customer's mobile at registration.
 */
public class ConfirmaToken {
	private int codigoLoja;
	private String cpf;
	private String nome;
	private String sobreNome;
	/**
	 * Area code and number are kept apart and as text, so leading zeros survive.
	 */
	private String ddd;
	private String celular;
	/**
	 * The code exactly as typed; nothing here compares it.
	 */
	private String token;

	public int getCodigoLoja() {
		return codigoLoja;
	}

	public void setCodigoLoja(int codigoLoja) {
		this.codigoLoja = codigoLoja;
	}

	public String getCpf() {
		return cpf;
	}

	public void setCpf(String cpf) {
		this.cpf = cpf;
	}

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

	public String getDdd() {
		return ddd;
	}

	public void setDdd(String ddd) {
		this.ddd = ddd;
	}

	public String getCelular() {
		return celular;
	}

	public void setCelular(String celular) {
		this.celular = celular;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

}
