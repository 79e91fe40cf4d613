package daldanor.integracao.crm.bemestar;

/**
 * Customer found by CPF. An id of zero (or an empty instance from the fallback) means not found.
 */
public class BemEstarClienteConsultaResponse extends BemEstarResponse {

	/**
	 * Stays zero when the reply carries no customer, which callers read as not found.
	 */
	private long id;
	private String nome;
	private boolean clienteColaborador;

	public long getId() {
		return id;
	}

	public String getNome() {
		return nome;
	}

	public boolean isClienteColaborador() {
		return clienteColaborador;
	}
}
