/*
 * Serializable mutable bean documented in the OpenAPI schema as VendaItemCompValor, pairing a
 * complement type with its amount, rate, quantity and extra data.
 */
package daldanor.integracao.vos;

import io.swagger.v3.oas.annotations.media.Schema;
import java.io.Serializable;

/**
 * Value complement (discount, surcharge...) of a sale item.
 */
@Schema(name = "VendaItemCompValor")
public class VendaItemCompValorInt implements Serializable {
	private static final long serialVersionUID = 1L;

	private TipoCompVendaItemInt tipoComplemento;
	private double valor;
	/**
	 * Both an absolute value and a percentage are carried; this class does not derive one from the
	 * other.
	 */
	private double percentual;
	private double qtde;
	/**
	 * Free text with no format imposed here.
	 */
	private String dadosComplementar;

	public TipoCompVendaItemInt getTipoComplemento() {
		return tipoComplemento;
	}

	public void setTipoComplemento(TipoCompVendaItemInt tipoComplemento) {
		this.tipoComplemento = tipoComplemento;
	}

	public double getValor() {
		return valor;
	}

	public void setValor(double valor) {
		this.valor = valor;
	}

	public double getPercentual() {
		return percentual;
	}

	public void setPercentual(double percentual) {
		this.percentual = percentual;
	}

	public double getQtde() {
		return qtde;
	}

	public void setQtde(double qtde) {
		this.qtde = qtde;
	}

	public String getDadosComplementar() {
		return dadosComplementar;
	}

	public void setDadosComplementar(String dadosComplementar) {
		this.dadosComplementar = dadosComplementar;
	}

}
