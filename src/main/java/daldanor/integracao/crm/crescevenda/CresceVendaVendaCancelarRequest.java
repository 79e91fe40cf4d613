package daldanor.integracao.crm.crescevenda;

/**
 * Cancellation of a sent sale, identified by its coupon number (store, PDV, COO, date and time).
 */
public class CresceVendaVendaCancelarRequest extends CresceVendaRequest {
	/**
	 * Must match the coupon number sent with the original sale.
	 */
	private String cupom;

	public String getCupom() {
		return cupom;
	}

	public void setCupom(String cupom) {
		this.cupom = cupom;
	}

}
