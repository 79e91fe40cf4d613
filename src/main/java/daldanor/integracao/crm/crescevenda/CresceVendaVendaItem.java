/*
 * Plain mutable bean for one product line, holding its identification, quantity, unit price and
 * classification with no validation or derived values.
 */
package daldanor.integracao.crm.crescevenda;

/**
 * Item of a price query or of a sent sale.
 */
public class CresceVendaVendaItem {
	private String codigo;
	private String descricao;
	/**
	 * A double, so fractional quantities such as 1.5 fit.
	 */
	private double qtde;
	/**
	 * Price of a single unit; nothing here multiplies it by qtde, so a line total such as 2 × 3.50
	 * = 7.00 has to be computed by whoever reads the item.
	 */
	private double valorUnitario;
	private String siglaUnidade;
	/**
	 * Category and subcategory are free text with no check that one belongs to the other.
	 */
	private String categoria;
	private String subCategoria;

	public String getCodigo() {
		return codigo;
	}

	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	public double getQtde() {
		return qtde;
	}

	public void setQtde(double qtde) {
		this.qtde = qtde;
	}

	public double getValorUnitario() {
		return valorUnitario;
	}

	public void setValorUnitario(double valorUnitario) {
		this.valorUnitario = valorUnitario;
	}

	public String getSiglaUnidade() {
		return siglaUnidade;
	}

	public void setSiglaUnidade(String siglaUnidade) {
		this.siglaUnidade = siglaUnidade;
	}

	public String getCategoria() {
		return categoria;
	}

	public void setCategoria(String categoria) {
		this.categoria = categoria;
	}

	public String getSubCategoria() {
		return subCategoria;
	}

	public void setSubCategoria(String subCategoria) {
		this.subCategoria = subCategoria;
	}

}
