/*
 * Offer query body. Unlike the customer lookup, cliente here is a single string rather than a
 * nested object, and venda stays null until it is set.
 */
package daldanor.integracao.crm.propz;

/**
 * Offer query for the customer's sale; uuid identifies the transaction.
 */
public class PropzVendaConsultaRequest {
	private String uuid;
	private String cliente;
	private PropzVendaConsulta venda;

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

	public PropzVendaConsulta getVenda() {
		return venda;
	}

	public void setVenda(PropzVendaConsulta venda) {
		this.venda = venda;
	}

}
