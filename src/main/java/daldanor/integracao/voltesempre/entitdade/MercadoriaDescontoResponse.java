package daldanor.integracao.voltesempre.entitdade;

/**
 * Discount granted by the credit on one product of the sale (by EAN).
 */
public class MercadoriaDescontoResponse {
	private String ean;
	/**
	 * Keyed by the same EAN that was sent as ean in the block request.
	 */
	private double desconto;

	public String getEan() {
		return ean;
	}

	public void setEan(String ean) {
		this.ean = ean;
	}

	public double getDesconto() {
		return desconto;
	}

	public void setDesconto(double desconto) {
		this.desconto = desconto;
	}

}
