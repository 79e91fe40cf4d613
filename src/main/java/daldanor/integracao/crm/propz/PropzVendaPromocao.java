package daldanor.integracao.crm.propz;

/**
 * Discount on the whole sale offered (or used) by a Propz promotion.
 */
public class PropzVendaPromocao {
	/**
	 * A String id, unlike the int ids of items and tenders.
	 */
	private String id;
	private double valorDesconto;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public double getValorDesconto() {
		return valorDesconto;
	}

	public void setValorDesconto(double valorDesconto) {
		this.valorDesconto = valorDesconto;
	}

}
