/*
 * Serializable mutable bean documented in the OpenAPI schema as MercadoriaComposicao, holding one
 * component's code, short description and quantity.
 */
package daldanor.integracao.vos;

import io.swagger.v3.oas.annotations.media.Schema;
import java.io.Serializable;

/**
 * Component of a composed product (kit).
 */
@Schema(name = "MercadoriaComposicao")
public class MercadoriaComposicaoInt implements Serializable {
	private static final long serialVersionUID = 1L;

	private String codigo;
	private String descricaoReduzida;
	/**
	 * Quantity of the component per kit as a double, so fractional amounts such as weights fit.
	 */
	private double qtde;

	public String getCodigo() {
		return codigo;
	}

	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}

	public String getDescricaoReduzida() {
		return descricaoReduzida;
	}

	public void setDescricaoReduzida(String descricaoReduzida) {
		this.descricaoReduzida = descricaoReduzida;
	}

	public double getQtde() {
		return qtde;
	}

	public void setQtde(double qtde) {
		this.qtde = qtde;
	}

}
