/*
 * Groups delivery fee settings as plain fields: money amounts held as double and tagged NUMERIC
 * with length 8 and precision 2, a print copy count, a TipoTaxa enum and three booleans. Each
 * getter and setter reads or writes its field directly, with no range check and no check of how
 * one amount relates to another.
 */
package daldanor.entidades.servicos;

import daldanor.common.persistance.MetadataField;
import daldanor.common.persistance.MetadataFieldDetails;

public class ConfigServicoEntrega {

	public ConfigServicoEntrega() {
	}

	/**
	 * The double does not round to the two decimals in the annotation, so a value such as 10.005
	 * passed to the setter is kept as received.
	 */
	@MetadataField(description = "Valor mínimo do cupom (R$)", dataType = MetadataField.DataType.NUMERIC, length = 8, precision = 2)
	private double valorMinimoCupom;

	/**
	 * The annotation allows a single digit, but setNumeroVias accepts any int, including 0 or
	 * negative values, and 0 is the default.
	 */
	@MetadataField(description = "Número de vias impressão", dataType = MetadataField.DataType.NUMERIC, length = 1)
	private int numeroVias;

	@MetadataField(description = "Valor isenção (R$)", dataType = MetadataField.DataType.NUMERIC, length = 8, precision = 2)
	private double valorIsencao;

	/**
	 * tipoTaxa is null until setTipoTaxa runs. The details string "TipoTaxa" names the enum by
	 * text, so it does not follow a rename of the class.
	 */
	@MetadataField(description = "Tipo taxa", dataType = MetadataField.DataType.ENUM, details = @MetadataFieldDetails(enumType = "TipoTaxa"))
	private TipoTaxa tipoTaxa;

	/**
	 * Nothing ties valorMinimo to valorMaximo, so the setters can leave the minimum above the
	 * maximum, for example 50.00 and 20.00.
	 */
	@MetadataField(description = "Valor mínimo (R$)", dataType = MetadataField.DataType.NUMERIC, length = 8, precision = 2)
	private double valorMinimo;

	@MetadataField(description = "Valor máximo (R$)", dataType = MetadataField.DataType.NUMERIC, length = 8, precision = 2)
	private double valorMaximo;

	@MetadataField(description = "Obriga valor", dataType = MetadataField.DataType.BOOLEAN)
	private boolean obrigatorio;

	@MetadataField(description = "Sugere taxa", dataType = MetadataField.DataType.BOOLEAN)
	private boolean sugereTaxa;

	@MetadataField(description = "Imprime itens", dataType = MetadataField.DataType.BOOLEAN)
	private boolean imprimeItens;

	public double getValorMinimoCupom() {
		return valorMinimoCupom;
	}

	public int getNumeroVias() {
		return numeroVias;
	}

	public double getValorIsencao() {
		return valorIsencao;
	}

	public TipoTaxa getTipoTaxa() {
		return tipoTaxa;
	}

	public double getValorMinimo() {
		return valorMinimo;
	}

	public double getValorMaximo() {
		return valorMaximo;
	}

	public boolean isObrigatorio() {
		return obrigatorio;
	}

	public boolean isSugereTaxa() {
		return sugereTaxa;
	}

	public void setValorMinimoCupom(double valorMinimoCupom) {
		this.valorMinimoCupom = valorMinimoCupom;
	}

	public void setNumeroVias(int numeroVias) {
		this.numeroVias = numeroVias;
	}

	public void setValorIsencao(double valorIsencao) {
		this.valorIsencao = valorIsencao;
	}

	public void setTipoTaxa(TipoTaxa tipoTaxa) {
		this.tipoTaxa = tipoTaxa;
	}

	public void setValorMinimo(double valorMinimo) {
		this.valorMinimo = valorMinimo;
	}

	public void setValorMaximo(double valorMaximo) {
		this.valorMaximo = valorMaximo;
	}

	public void setObrigatorio(boolean obrigatorio) {
		this.obrigatorio = obrigatorio;
	}

	public void setSugereTaxa(boolean sugereTaxa) {
		this.sugereTaxa = sugereTaxa;
	}

	public boolean isImprimeItens() {
		return imprimeItens;
	}

	public void setImprimeItens(boolean imprimeItens) {
		this.imprimeItens = imprimeItens;
	}
}
