/*
 * Item of the offer query. PropzVendaItemEnvio extends it with the promotions applied, for the
 * closed sale.
 */
package daldanor.integracao.crm.propz;

/**
 * Item of a sale sent to Propz; id is the item's index in the sale.
 */
public class PropzVendaItem {
	private int id;
	private double qtde;
	/**
	 * Unit of measure, sent as free text.
	 */
	private String unidade;
	private String ean;
	/**
	 * Price of one unit. The line value follows from multiplying it by qtde.
	 */
	private double valorUnitario;
	/**
	 * Item-level int counterpart of the sale-level field with the same name, serialized as a
	 * number.
	 */
	private int bloquearDesconto;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public double getQtde() {
		return qtde;
	}

	public void setQtde(double qtde) {
		this.qtde = qtde;
	}

	public String getUnidade() {
		return unidade;
	}

	public void setUnidade(String unidade) {
		this.unidade = unidade;
	}

	public String getEan() {
		return ean;
	}

	public void setEan(String ean) {
		this.ean = ean;
	}

	public double getValorUnitario() {
		return valorUnitario;
	}

	public void setValorUnitario(double valorUnitario) {
		this.valorUnitario = valorUnitario;
	}

	public int getBloquearDesconto() {
		return bloquearDesconto;
	}

	public void setBloquearDesconto(int bloquearDesconto) {
		this.bloquearDesconto = bloquearDesconto;
	}

}
