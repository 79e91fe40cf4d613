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
	 * Matches the codigo of the PromocaoInt whose faixasValores list holds this range.
	 */
	@Schema(description = "Código da promoção da qual a faixa faz parte", title = "N(9)", example = "2", minimum = "1")
	private int codigoPromocao;

	/**
	 * qtdeInicial and qtdeMaxima are int, so only whole quantities can be stored even though the
	 * schema title allows three decimals.
	 */
	@Schema(description = "Quantidade de início desta faixa", title = "N(12,3)", example = "2.356")
	private int qtdeInicial;

	@Schema(description = "Quantidade de fim desta faixa", title = "N(12,3)", example = "2.356")
	private int qtdeMaxima;

	/**
	 * The three discount values are boxed. Any of them not sent stays null, which a reader can
	 * tell apart from an explicit 0.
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

	public int getQtdeInicial() {
		return qtdeInicial;
	}

	public void setQtdeInicial(int qtdeInicial) {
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

	public int getQtdeMaxima() {
		return qtdeMaxima;
	}

	public void setQtdeMaxima(int qtdeMaxima) {
		this.qtdeMaxima = qtdeMaxima;
	}
}
