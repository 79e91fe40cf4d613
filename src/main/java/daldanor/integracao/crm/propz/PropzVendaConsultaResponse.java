package daldanor.integracao.crm.propz;

/**
 * Answer of the offer query: the sale with its discounts.
 */
public class PropzVendaConsultaResponse extends PropzResponse {
	/**
	 * Null when the reply has no venda; check getErro before use.
	 */
	private PropzVendaResponse venda;

	public PropzVendaResponse getVenda() {
		return venda;
	}

	public void setVenda(PropzVendaResponse venda) {
		this.venda = venda;
	}

}
