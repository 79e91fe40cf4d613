package daldanor.pdv.workflow.vos;

/**
 * Cobrança da venda (finalizadora) enviada ao Work Flow; a posição é 0 quando a finalizadora
 * vai sozinha, fora da lista da venda.
 */
public class PacoteVendaFinaliz {

	/**
	 * A value of 0 marks a payment sent on its own. This is the only way to tell it apart from one
	 * sent in the sale's list.
	 */
	private int posicao;

	/**
	 * Código da finalizadora.
	 */
	private int codigo;

	/**
	 * Valor líquido cobrado.
	 */
	private double valor;

	/**
	 * Discounts and interest travel apart from valor, which is already net.
	 */
	private double valorDescontos;

	private double valorJuros;

	private int qtdeParcelas;

	public int getPosicao() {
		return posicao;
	}

	public void setPosicao(int posicao) {
		this.posicao = posicao;
	}

	public int getCodigo() {
		return codigo;
	}

	public void setCodigo(int codigo) {
		this.codigo = codigo;
	}

	public double getValor() {
		return valor;
	}

	public void setValor(double valor) {
		this.valor = valor;
	}

	public double getValorDescontos() {
		return valorDescontos;
	}

	public void setValorDescontos(double valorDescontos) {
		this.valorDescontos = valorDescontos;
	}

	public double getValorJuros() {
		return valorJuros;
	}

	public void setValorJuros(double valorJuros) {
		this.valorJuros = valorJuros;
	}

	public int getQtdeParcelas() {
		return qtdeParcelas;
	}

	public void setQtdeParcelas(int qtdeParcelas) {
		this.qtdeParcelas = qtdeParcelas;
	}
}
