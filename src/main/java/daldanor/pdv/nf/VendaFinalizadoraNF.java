/*
 * Serializable holder for one payment of a sale, with plain getters and setters and no checks, so
 * every String may be null and valorLiquido starts at 0.
 */
package daldanor.pdv.nf;

import java.io.Serializable;

/**
 * Payment of a VendaNF: pagamento is the two-digit tPag code, pagamentoTipo the tpIntegra of a
 * card (1 TEF, 2 POS) and the card data comes from the TEF documents.
 */
public class VendaFinalizadoraNF implements Serializable {

	/**
	 * Fixed so serialized instances stay readable; changing it makes deserialization of older data
	 * fail with InvalidClassException.
	 */
	private static final long serialVersionUID = -7364193017825149390L;

	private String pagamento;
	private String pagamentoTipo;
	private String pagamentoDescricao;
	private String bandeira;
	private String autorizacao;
	/**
	 * Kept as a String, so formatting and leading zeros pass through as given.
	 */
	private String cnpjCredenciadora;
	/**
	 * A binary double, so sums of amounts such as 0.1 + 0.2 are not exact.
	 */
	private double valorLiquido;

	public String getPagamento() {
		return pagamento;
	}

	public void setPagamento(String pagamento) {
		this.pagamento = pagamento;
	}

	public String getPagamentoTipo() {
		return pagamentoTipo;
	}

	public void setPagamentoTipo(String pagamentoTipo) {
		this.pagamentoTipo = pagamentoTipo;
	}

	public String getPagamentoDescricao() {
		return pagamentoDescricao;
	}

	public void setPagamentoDescricao(String pagamentoDescricao) {
		this.pagamentoDescricao = pagamentoDescricao;
	}

	public String getBandeira() {
		return bandeira;
	}

	public void setBandeira(String bandeira) {
		this.bandeira = bandeira;
	}

	public String getAutorizacao() {
		return autorizacao;
	}

	public void setAutorizacao(String autorizacao) {
		this.autorizacao = autorizacao;
	}

	public String getCnpjCredenciadora() {
		return cnpjCredenciadora;
	}

	public void setCnpjCredenciadora(String cnpjCredenciadora) {
		this.cnpjCredenciadora = cnpjCredenciadora;
	}

	public double getValorLiquido() {
		return valorLiquido;
	}

	public void setValorLiquido(double valorLiquido) {
		this.valorLiquido = valorLiquido;
	}
}
