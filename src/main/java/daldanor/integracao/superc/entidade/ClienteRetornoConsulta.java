package daldanor.integracao.superc.entidade;

/**
 * Result of a customer lookup for the PDV: the customer found, or the message of why not.
 */
public class ClienteRetornoConsulta {
	/**
	 * Null when no customer was found; message then holds the reason.
	 */
	private Cliente cliente;
	private String message;

	public Cliente getCliente() {
		return cliente;
	}

	public void setCliente(Cliente cliente) {
		this.cliente = cliente;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

}
