/*
 * Holds one tax line of a daily summary, keyed by tax type and CST or CSOSN code, with the sales
 * amount and the optional base, rate and tax value for that line; ResumoDiarioInt carries these in
 * its tributos list.
 */
package daldanor.integracao.vos;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;

@Schema(name = "ResumoDiarioTributo")
public class ResumoDiarioTribInt implements Serializable {

	private static final long serialVersionUID = 1L;
	
	@Schema(description = "Tipo da tributação")
	private TipoTributacaoInt tipoTributacao;
	
	/**
	 * Text rather than a number, so a code is kept exactly as sent, leading zeros included.
	 */
	@Schema(description = "CST ou CSOSN", title = "T(3)", example = "900", maxLength = 3)
	private String cst;

	@Schema(description = "Valor da venda para a CST / Alíquota", title = "N(12,2)", example = "2.35")
	private double valorVenda;
	
	/**
	 * Boxed Double, so a missing base stays null instead of 0.0, unlike valorVenda; the same holds
	 * for aliquota and valorTributo, and unboxing a null throws NullPointerException.
	 */
	@Schema(description = "Base de cálculo para a CST / Alíquota", title = "N(12,2)", example = "2.35")
	private Double baseCalculo;
	
	@Schema(description = "Alíquota do imposto", title = "N(4,2)", example = "2.35")
	private Double aliquota;
	
	@Schema(description = "Valor do tributo para a CST / Alíquota", title = "N(12,2)", example = "2.35")
	private Double valorTributo;
	
	/**
	 * Gson matches these by constant name, so renaming one changes the JSON text accepted and
	 * written.
	 */
	public enum TipoTributacaoInt {
		ICMS, PIS, COFINS, ISS;
	}
	
	public TipoTributacaoInt getTipoTributacao() {
		return tipoTributacao;
	}

	public void setTipoTributacao(TipoTributacaoInt tipoTributacao) {
		this.tipoTributacao = tipoTributacao;
	}

	public String getCst() {
		return cst;
	}

	public void setCst(String cst) {
		this.cst = cst;
	}

	public double getValorVenda() {
		return valorVenda;
	}

	public void setValorVenda(double valorVenda) {
		this.valorVenda = valorVenda;
	}

	public Double getBaseCalculo() {
		return baseCalculo;
	}

	public void setBaseCalculo(Double baseCalculo) {
		this.baseCalculo = baseCalculo;
	}

	public Double getAliquota() {
		return aliquota;
	}

	public void setAliquota(Double aliquota) {
		this.aliquota = aliquota;
	}

	public Double getValorTributo() {
		return valorTributo;
	}

	public void setValorTributo(Double valorTributo) {
		this.valorTributo = valorTributo;
	}
	
}
