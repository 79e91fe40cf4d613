package daldanor.integracao.crm.propz;

/**
 * Answer of a customer lookup or registration.
 */
public class PropzClienteConsultaResponse extends PropzResponse {
	/**
	 * Null when the reply carries no cliente object; check getErro first.
	 */
	private PropzClienteResponse cliente;

	public PropzClienteResponse getCliente() {
		return cliente;
	}

	public void setCliente(PropzClienteResponse cliente) {
		this.cliente = cliente;
	}

}
