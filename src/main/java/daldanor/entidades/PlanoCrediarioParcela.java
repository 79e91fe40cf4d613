/*
 * Holds one installment row of a credit plan, linked to its plan by planoCrediarioId.
 * PlanoCrediario.getParcelas filters on that id and sorts by parcela. Each row carries its own
 * rate, a due date and a day count until it falls due.
 */
package daldanor.entidades;

import daldanor.common.persistance.Entity;

import java.util.Date;

public class PlanoCrediarioParcela extends Entity<Integer>{
	
	private static final long serialVersionUID = -5901442617185689130L;
	
	/**
	 * Primitive int, so a row not yet linked to a plan reads 0.
	 */
	private int planoCrediarioId;
	private int parcela;
	private double taxa;
	private Date dataVencimento;
	private int diasAteParcela;
	
	public int getPlanoCrediarioId() {
		return planoCrediarioId;
	}
	public void setPlanoCrediarioId(int planoCrediarioId) {
		this.planoCrediarioId = planoCrediarioId;
	}
	public int getParcela() {
		return parcela;
	}
	public void setParcela(int parcela) {
		this.parcela = parcela;
	}
	public double getTaxa() {
		return taxa;
	}
	public void setTaxa(double taxa) {
		this.taxa = taxa;
	}
	public Date getDataVencimento() {
		return dataVencimento;
	}
	public void setDataVencimento(Date dataVencimento) {
		this.dataVencimento = dataVencimento;
	}
	public int getDiasAteParcela() {
		return diasAteParcela;
	}
	public void setDiasAteParcela(int diasAteParcela) {
		this.diasAteParcela = diasAteParcela;
	}
}
