/*
 * Holds one payment-method line of a daily summary: the finalizadora code, the amount taken under
 * it that day and the change given, nested in the finalizadoras list of ResumoDiarioInt.
 */
package daldanor.integracao.vos;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;

@Schema(name = "ResumoDiarioFinalizadora")
public class ResumoDiarioFinalizInt implements Serializable {
	
	private static final long serialVersionUID = 1L;

	@Schema(description = "Código da finalizadora", title = "N(9)", example = "2", minimum = "1")
	private int codigoFinalizadora;
	
	@Schema(description = "Valor acumulado na finalizadora no dia", title = "N(12,2)", example = "2.35")
	private double valor;
	
	/**
	 * Kept as its own total beside valor; this class never nets one against the other.
	 */
	@Schema(description = "Valor de troco concedido para a finalizadora no dia", title = "N(12,2)", example = "2.35")
	private double valorTroco;
	
	public int getCodigoFinalizadora() {
		return codigoFinalizadora;
	}
	
	public void setCodigoFinalizadora(int codigoFinalizadora) {
		this.codigoFinalizadora = codigoFinalizadora;
	}
	
	public double getValor() {
		return valor;
	}
	
	public void setValor(double valor) {
		this.valor = valor;
	}
	
	public double getValorTroco() {
		return valorTroco;
	}

	public void setValorTroco(double valorTroco) {
		this.valorTroco = valorTroco;
	}

}
