package daldanor.pdv.workflow.vos;

/**
 * Item da venda enviado ao Work Flow; a posição começa em 1 na ordem dos itens da venda.
 */
public class PacoteVendaItem {

	/**
	 * Positions start at 1, so 0, the int default, means the position was never set.
	 */
	private int posicao;

	/**
	 * Código informado no registro do item.
	 */
	private String codigo;

	/**
	 * This is a double, so fractional quantities, for example 0.355, fit.
	 */
	private double quantidade;

	private double valorUnitario;

	/**
	 * Valor líquido do item.
	 */
	private double valorTotal;

	/**
	 * These travel apart from valorTotal, which is already net.
	 */
	private double valorDescontos;

	private double valorAcrescimos;

	public int getPosicao() {
		return posicao;
	}

	public void setPosicao(int posicao) {
		this.posicao = posicao;
	}

	public String getCodigo() {
		return codigo;
	}

	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}

	public double getQuantidade() {
		return quantidade;
	}

	public void setQuantidade(double quantidade) {
		this.quantidade = quantidade;
	}

	public double getValorUnitario() {
		return valorUnitario;
	}

	public void setValorUnitario(double valorUnitario) {
		this.valorUnitario = valorUnitario;
	}

	public double getValorTotal() {
		return valorTotal;
	}

	public void setValorTotal(double valorTotal) {
		this.valorTotal = valorTotal;
	}

	public double getValorDescontos() {
		return valorDescontos;
	}

	public void setValorDescontos(double valorDescontos) {
		this.valorDescontos = valorDescontos;
	}

	public double getValorAcrescimos() {
		return valorAcrescimos;
	}

	public void setValorAcrescimos(double valorAcrescimos) {
		this.valorAcrescimos = valorAcrescimos;
	}
}
