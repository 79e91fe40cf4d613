package daldanor.integracao.crm.crescevenda;

/**
 * Daily summary of the store's sales, built by the central server as JSON.
 */
public class CresceVendaEnvioResumoDiarioRequest extends CresceVendaRequest {
	/**
	 * The date is kept as text and sent as given, so the caller sets its format.
	 */
	private String data;
	/**
	 * Number of sale coupons that valorTotal covers.
	 */
	private int quantidadeCupons;
	private double valorTotal;

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public int getQuantidadeCupons() {
		return quantidadeCupons;
	}

	public void setQuantidadeCupons(int quantidadeCupons) {
		this.quantidadeCupons = quantidadeCupons;
	}

	public double getValorTotal() {
		return valorTotal;
	}

	public void setValorTotal(double valorTotal) {
		this.valorTotal = valorTotal;
	}

}
