/*
 * Records one use of a voucher at the point of sale: which voucher and its code text, the receipt
 * number, store and PDV, the amount, the customer CPF, campaign, inclusion date and an integration
 * flag, all as plain fields with getters and setters.
 */
package daldanor.integracao.crm.petcamp;

import java.util.Date;

public class CuponVoucherUtilizado {
	private long codigoVoucher;
	private int nroCupom;
	private int nroLoja;
	private int pdv;
	private String voucher;
	private double valor;
	private String cpf;
	private int idCampanha;
	private Date dataInclusao;
	/**
	 * Integer rather than int, so an unset flag is null and getIntegrado can return null; unboxing
	 * that result into an int throws NullPointerException.
	 */
	private Integer integrado;
	
	public long getCodigoVoucher() {
		return codigoVoucher;
	}
	public void setCodigoVoucher(long codigoVoucher) {
		this.codigoVoucher = codigoVoucher;
	}
	public int getNroCupom() {
		return nroCupom;
	}
	public void setNroCupom(int nroCupom) {
		this.nroCupom = nroCupom;
	}
	public int getNroLoja() {
		return nroLoja;
	}
	public void setNroLoja(int nroLoja) {
		this.nroLoja = nroLoja;
	}
	public int getPdv() {
		return pdv;
	}
	public void setPdv(int pdv) {
		this.pdv = pdv;
	}
	public String getVoucher() {
		return voucher;
	}
	public void setVoucher(String voucher) {
		this.voucher = voucher;
	}
	public double getValor() {
		return valor;
	}
	public void setValor(double valor) {
		this.valor = valor;
	}
	public String getCpf() {
		return cpf;
	}
	public void setCpf(String cpf) {
		this.cpf = cpf;
	}

	public int getIdCampanha() {
		return idCampanha;
	}
	public void setIdCampanha(int idCampanha) {
		this.idCampanha = idCampanha;
	}
	public Date getDataInclusao() {
		return dataInclusao;
	}
	public void setDataInclusao(Date dataInclusao) {
		this.dataInclusao = dataInclusao;
	}
	public Integer getIntegrado() {
		return integrado;
	}
	public void setIntegrado(Integer integrado) {
		this.integrado = integrado;
	}
}
