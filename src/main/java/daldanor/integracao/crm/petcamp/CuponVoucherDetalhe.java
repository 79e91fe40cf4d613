/*
 * Holds one detail row of a voucher: the owning voucher code, a product code with a maximum
 * quantity, its own application type and value, and a client CPF with a per-client limit, exposed
 * only through getters and setters with no checks. codigoVoucher is a plain number rather than a
 * reference to the parent, so keeping it in step with the parent is up to the caller.
 */
package daldanor.integracao.crm.petcamp;

public class CuponVoucherDetalhe {
	private long codigoVoucher;
	private String codigoProduto;
	/**
	 * A double, so fractional quantities can be stored.
	 */
	private double qtdMaxima;
	private TipoAplicacao tipoAplicacao;
	private double valorAplicacao;
	private String cpfCliente;
	private int limiteClienteEspecifico;

	public long getCodigoVoucher() {
		return codigoVoucher;
	}

	public void setCodigoVoucher(long codigoVoucher) {
		this.codigoVoucher = codigoVoucher;
	}

	public TipoAplicacao getTipoAplicacao() {
		return tipoAplicacao;
	}

	public void setTipoAplicacao(TipoAplicacao tipoAplicacao) {
		this.tipoAplicacao = tipoAplicacao;
	}

	public String getCodigoProduto() {
		return codigoProduto;
	}

	public void setCodigoProduto(String codigoProduto) {
		this.codigoProduto = codigoProduto;
	}

	public double getValorAplicacao() {
		return valorAplicacao;
	}

	public void setValorAplicacao(double valorAplicacao) {
		this.valorAplicacao = valorAplicacao;
	}

	public String getCpfCliente() {
		return cpfCliente;
	}

	public void setCpfCliente(String cpfCliente) {
		this.cpfCliente = cpfCliente;
	}

	public int getLimiteClienteEspecifico() {
		return limiteClienteEspecifico;
	}

	public void setLimiteClienteEspecifico(int limiteClienteEspecifico) {
		this.limiteClienteEspecifico = limiteClienteEspecifico;
	}

	public double getQtdMaxima() {
		return qtdMaxima;
	}

	public void setQtdMaxima(double qtdMaxima) {
		this.qtdMaxima = qtdMaxima;
	}

}
