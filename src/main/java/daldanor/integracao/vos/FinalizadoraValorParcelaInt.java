/*
 * Serializable mutable bean, documented in the OpenAPI schema as FinalizadoraValorParcela, holding
 * one installment's number, due date and amounts as set.
 */
package daldanor.integracao.vos;

import io.swagger.v3.oas.annotations.media.Schema;
import java.io.Serializable;
import java.util.Date;

/**
 * Installment of a payment entry.
 */
@Schema(name = "FinalizadoraValorParcela")
public class FinalizadoraValorParcelaInt implements Serializable {
	private static final long serialVersionUID = 1L;

	private int parcela;
	/**
	 * java.util.Date is mutable and stored by reference, so changing the passed object later also
	 * changes this installment.
	 */
	private Date dataVencimento;
	private double valor;
	private double juros;

	public int getParcela() {
		return parcela;
	}

	public void setParcela(int parcela) {
		this.parcela = parcela;
	}

	public Date getDataVencimento() {
		return dataVencimento;
	}

	public void setDataVencimento(Date dataVencimento) {
		this.dataVencimento = dataVencimento;
	}

	public double getValor() {
		return valor;
	}

	public void setValor(double valor) {
		this.valor = valor;
	}

	public double getJuros() {
		return juros;
	}

	public void setJuros(double juros) {
		this.juros = juros;
	}

}
