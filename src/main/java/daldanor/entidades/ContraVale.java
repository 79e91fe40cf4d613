/*
 * Persistent record for a contra vale: a numeric codigo kept apart from the entity id, a
 * finalizadora value id, the holder's CPF or CNPJ, an amount, creation and expiry timestamps, and
 * the id of the sale that used it.
 */
package daldanor.entidades;

import daldanor.common.persistance.Entity;

import java.util.Date;

public class ContraVale extends Entity<Integer> {

	private static final long serialVersionUID = 8784421827114937596L;

	private long codigo;
	private long finalizadoraValorId;
	private String cpfCnpj;
	private double valor;
	private Date dataHoraCriacao;
	private Date dataExpiracao;
	/**
	 * Boxed, so it can be null, unlike the primitive ids, which default to 0.
	 */
	private Long vendaIdUtilizacao;

	public long getCodigo() {
		return codigo;
	}

	public void setCodigo(long codigo) {
		this.codigo = codigo;
	}

	public long getFinalizadoraValorId() {
		return finalizadoraValorId;
	}

	public void setFinalizadoraValorId(long finalizadoraValorId) {
		this.finalizadoraValorId = finalizadoraValorId;
	}

	public String getCpfCnpj() {
		return cpfCnpj;
	}

	public void setCpfCnpj(String cpfCnpj) {
		this.cpfCnpj = cpfCnpj;
	}

	public double getValor() {
		return valor;
	}

	public void setValor(double valor) {
		this.valor = valor;
	}

	public Date getDataHoraCriacao() {
		return dataHoraCriacao;
	}

	public void setDataHoraCriacao(Date dataHoraCriacao) {
		this.dataHoraCriacao = dataHoraCriacao;
	}

	public Date getDataExpiracao() {
		return dataExpiracao;
	}

	public void setDataExpiracao(Date dataExpiracao) {
		this.dataExpiracao = dataExpiracao;
	}

	public Long getVendaIdUtilizacao() {
		return vendaIdUtilizacao;
	}

	public void setVendaIdUtilizacao(Long vendaIdUtilizacao) {
		this.vendaIdUtilizacao = vendaIdUtilizacao;
	}

}
