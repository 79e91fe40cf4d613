package daldanor.integracao.crm.propz;

/**
 * Closed sale sent to Propz under the transaction uuid of the offer query.
 */
public class PropzVendaEnvioRequest {
	private String uuid;
	/**
	 * The customer is a plain string, as in PropzVendaConsultaRequest.
	 */
	private String cliente;
	/**
	 * Null until setVenda is called.
	 */
	private PropzVendaEnvio venda;

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getCliente() {
		return cliente;
	}

	public void setCliente(String cliente) {
		this.cliente = cliente;
	}

	public PropzVendaEnvio getVenda() {
		return venda;
	}

	public void setVenda(PropzVendaEnvio venda) {
		this.venda = venda;
	}

}
