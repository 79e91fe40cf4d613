package daldanor.integracao.retag;

import java.io.Serializable;

/**
 * Answer of the back office to an authorisation: whether it is granted, the message and the customer found.
 */
public class RetagResposta implements Serializable {
	/**
	 * Kept at 1 while the fields stay compatible; a change breaks Java deserialisation of older
	 * serialised objects.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * False by default, so a reply without the flag does not authorise.
	 */
	private boolean autorizado;
	private String mensagem;
	/**
	 * Null unless the reply carries a customer.
	 */
	private RetagRespConsultaCliente cliente;

	public boolean isAutorizado() {
		return autorizado;
	}

	public void setAutorizado(boolean autorizado) {
		this.autorizado = autorizado;
	}

	public String getMensagem() {
		return mensagem;
	}

	public void setMensagem(String mensagem) {
		this.mensagem = mensagem;
	}

	public RetagRespConsultaCliente getCliente() {
		return cliente;
	}

	public void setCliente(RetagRespConsultaCliente cliente) {
		this.cliente = cliente;
	}

}
