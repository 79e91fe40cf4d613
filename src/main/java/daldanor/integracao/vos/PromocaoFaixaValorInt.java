/*
 * Describes one quantity band of a stepped-discount promotion. The band runs from qtdeInicial to
 * qtdeMaxima and carries a percentage, a unit discount or a fixed unit price. It is listed in
 * PromocaoInt.faixasValores and only stores values, with a getter and a setter for each field.
 */
package daldanor.integracao.vos;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;

/**
 * Faixa de preço, para promoções com descontos escalonados
 */
// @formatter:off
@Schema(name = "PromocaoFaixaValor")
public class PromocaoFaixaValorInt implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Repeats the owning promotion's codigo; nothing in this class or in PromocaoInt keeps the two
	 * equal.
	 */
	@Schema(description = "Código da promoção da qual a faixa faz parte", title = "N(9)", example = "2", minimum = "1")
	private int codigoPromocao;

	@Schema(description = "Quantidade de início desta faixa", title = "N(12,3)", example = "2.356")
	private double qtdeInicial;

	/**
	 * Values are stored without any check, so keeping qtdeInicial at or below qtdeMaxima is up to
	 * whoever builds the band.
	 */
	@Schema(description = "Quantidade de fim desta faixa", title = "N(12,3)", example = "2.356")
	private double qtdeMaxima;

	/**
	 * The three discount forms are boxed Doubles that stay null when not given; which one applies
	 * is not decided in this class.
	 */
	@Schema(description = "Percentual de desconto sobre os itens que irão receber a promoção", title = "N(5,2)", example = "2.35")
	private Double percDesconto;

	@Schema(description = "Valor de desconto unitário sobre os itens que irão receber a promoção", title = "N(15,2)", example = "2.35")
	private Double valorDesconto;

	@Schema(description = "Preço unitário fixado sobre os itens que irão receber a promoção (grupo desconto)", title = "N(15,2)", example = "2.35")
	private Double valorUnitario;

	public int getCodigoPromocao() {
		return codigoPromocao;
	}

	public void setCodigoPromocao(int codigoPromocao) {
		this.codigoPromocao = codigoPromocao;
	}

	public double getQtdeInicial() {
		return qtdeInicial;
	}

	public void setQtdeInicial(double qtdeInicial) {
		this.qtdeInicial = qtdeInicial;
	}

	public Double getPercDesconto() {
		return percDesconto;
	}

	public void setPercDesconto(Double percDesconto) {
		this.percDesconto = percDesconto;
	}

	public Double getValorDesconto() {
		return valorDesconto;
	}

	public void setValorDesconto(Double valorDesconto) {
		this.valorDesconto = valorDesconto;
	}

	public Double getValorUnitario() {
		return valorUnitario;
	}

	public void setValorUnitario(Double valorUnitario) {
		this.valorUnitario = valorUnitario;
	}

	public double getQtdeMaxima() {
		return qtdeMaxima;
	}

	public void setQtdeMaxima(double qtdeMaxima) {
		this.qtdeMaxima = qtdeMaxima;
	}
}
