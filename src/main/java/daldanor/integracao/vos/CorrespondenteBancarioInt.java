/*
 * Serializable mutable bean documented in the OpenAPI schema as CorrespondenteBancario; it holds
 * one transaction's identifiers, barcode and amount as set, without checks.
 */
package daldanor.integracao.vos;

import io.swagger.v3.oas.annotations.media.Schema;
import java.io.Serializable;

/**
 * Banking correspondent transaction (bill payment) of an other operation.
 */
@Schema(name = "CorrespondenteBancario")
public class CorrespondenteBancarioInt implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Status as a bare int whose codes are not defined here; an unset value reads as 0.
	 */
	private int situacao;
	/**
	 * Both sequence numbers are text, so leading zeros survive.
	 */
	private String nsuHost;
	private String nsu;
	private int codigoRede;
	private String bin;
	private String codigoBarras;
	/**
	 * Amount as a double, without rounding.
	 */
	private double valor;

	public int getSituacao() {
		return situacao;
	}

	public void setSituacao(int situacao) {
		this.situacao = situacao;
	}

	public String getNsuHost() {
		return nsuHost;
	}

	public void setNsuHost(String nsuHost) {
		this.nsuHost = nsuHost;
	}

	public String getNsu() {
		return nsu;
	}

	public void setNsu(String nsu) {
		this.nsu = nsu;
	}

	public int getCodigoRede() {
		return codigoRede;
	}

	public void setCodigoRede(int codigoRede) {
		this.codigoRede = codigoRede;
	}

	public String getBin() {
		return bin;
	}

	public void setBin(String bin) {
		this.bin = bin;
	}

	public String getCodigoBarras() {
		return codigoBarras;
	}

	public void setCodigoBarras(String codigoBarras) {
		this.codigoBarras = codigoBarras;
	}

	public double getValor() {
		return valor;
	}

	public void setValor(double valor) {
		this.valor = valor;
	}

}
