/*
 * Serializable holder for one product's master data as a CRM receives it: two codes, description,
 * price, unit symbol and an active flag. Each field is reached through a plain getter and setter
 * pair, with no checks or conversion.
 */
package daldanor.integracao.crm;

import java.io.Serializable;

/**
 * Product sent to a CRM's product master.
 */
public class CrmMercadoria implements Serializable {
	/**
	 * Explicit id, so Java serialization keeps using this value instead of one computed from the
	 * class shape.
	 */
	private static final long serialVersionUID = 1L;

	private String codigo;
	private String codigoIntegracao;
	private String descricao;
	/**
	 * Kept as a double; no rounding is done here.
	 */
	private double preco;
	private String siglaUnidade;
	private boolean ativo;

	public String getCodigo() {
		return codigo;
	}

	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}

	public String getCodigoIntegracao() {
		return codigoIntegracao;
	}

	public void setCodigoIntegracao(String codigoIntegracao) {
		this.codigoIntegracao = codigoIntegracao;
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	public double getPreco() {
		return preco;
	}

	public void setPreco(double preco) {
		this.preco = preco;
	}

	public String getSiglaUnidade() {
		return siglaUnidade;
	}

	public void setSiglaUnidade(String siglaUnidade) {
		this.siglaUnidade = siglaUnidade;
	}

	public boolean isAtivo() {
		return ativo;
	}

	public void setAtivo(boolean ativo) {
		this.ativo = ativo;
	}

}
