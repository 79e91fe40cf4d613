/*
 * Serializable mutable bean documented in the OpenAPI schema as TituloRecebido; it keeps a bill's
 * number, due date and amounts as set.
 */
package daldanor.integracao.vos;

import io.swagger.v3.oas.annotations.media.Schema;
import java.io.Serializable;
import java.util.Date;

/**
 * Bill (receivable) received in an other operation.
 */
@Schema(name = "TituloRecebido")
public class TituloRecebidoInt implements Serializable {
	private static final long serialVersionUID = 1L;

	private String numero;
	/**
	 * Date stored by reference, so later changes to the passed object show here too.
	 */
	private Date dataVencimento;
	/**
	 * Principal, interest and discount are separate fields; nothing here sums them into a paid
	 * total.
	 */
	private double valor;
	private double valorJuros;
	private double valorDesconto;

	public String getNumero() {
		return numero;
	}

	public void setNumero(String numero) {
		this.numero = numero;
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

	public double getValorJuros() {
		return valorJuros;
	}

	public void setValorJuros(double valorJuros) {
		this.valorJuros = valorJuros;
	}

	public double getValorDesconto() {
		return valorDesconto;
	}

	public void setValorDesconto(double valorDesconto) {
		this.valorDesconto = valorDesconto;
	}

}
