package daldanor.integracao.crm.vortice;

/**
 * Item of a general promotion: product code, promotional price and quantity limit.
 */
public class VorticePromocaoGeralItens {
	/**
	 * Product code is text here, unlike the int item code of the voucher classes.
	 */
	private String codigo;
	private double preco;
	/**
	 * A double, so fractional quantities fit.
	 */
	private double quantidade;

	public String getCodigo() {
		return codigo;
	}

	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}

	public double getPreco() {
		return preco;
	}

	public void setPreco(double preco) {
		this.preco = preco;
	}

	public double getQuantidade() {
		return quantidade;
	}

	public void setQuantidade(double quantidade) {
		this.quantidade = quantidade;
	}

}
