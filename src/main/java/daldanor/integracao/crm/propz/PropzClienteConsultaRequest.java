/*
 * Body of the customer lookup and registration call. It carries the company uuid, the customer's
 * cpf and mobile number, and the ticket identifying the store, PDV and operator.
 */
package daldanor.integracao.crm.propz;

/**
 * Customer lookup or registration (with the mobile phone) for the company uuid, from a ticket.
 */
public class PropzClienteConsultaRequest {

	public static class Cliente {
		private String cpf;
		private String celular;

		public String getCpf() {
			return cpf;
		}

		public void setCpf(String cpf) {
			this.cpf = cpf;
		}

		public String getCelular() {
			return celular;
		}

		public void setCelular(String celular) {
			this.celular = celular;
		}
	}

	private String uuid;
	/**
	 * Created up front with no setter, so callers fill it in place through
	 * getCliente().setCpf(...). The ticket, by contrast, stays null until setTicket is called.
	 */
	private Cliente cliente = new Cliente();
	private PropzTicket ticket;

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public Cliente getCliente() {
		return cliente;
	}

	public PropzTicket getTicket() {
		return ticket;
	}

	public void setTicket(PropzTicket ticket) {
		this.ticket = ticket;
	}
}
