/*
 * Serializable mutable bean documented in the OpenAPI schema as Liberacao; it records who released
 * what and when, with values kept as set.
 */
package daldanor.integracao.vos;

import io.swagger.v3.oas.annotations.media.Schema;
import java.io.Serializable;
import java.util.Date;

/**
 * Supervisor release of an operation (item or payment), by the PDV operation type.
 */
@Schema(name = "Liberacao")
public class LiberacaoInt implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * The operation type travels as text rather than an enum, so unknown types pass through
	 * unchanged.
	 */
	private String tipo;
	private Date dataHora;
	/**
	 * Two separate user codes, the authorising one and the operating one; either reads as 0 when
	 * unset.
	 */
	private int codigoLiberador;
	private int codigoOperador;
	private String complemento;

	public String getTipo() {
		return tipo;
	}

	public void setTipo(String tipo) {
		this.tipo = tipo;
	}

	public Date getDataHora() {
		return dataHora;
	}

	public void setDataHora(Date dataHora) {
		this.dataHora = dataHora;
	}

	public int getCodigoLiberador() {
		return codigoLiberador;
	}

	public void setCodigoLiberador(int codigoLiberador) {
		this.codigoLiberador = codigoLiberador;
	}

	public int getCodigoOperador() {
		return codigoOperador;
	}

	public void setCodigoOperador(int codigoOperador) {
		this.codigoOperador = codigoOperador;
	}

	public String getComplemento() {
		return complemento;
	}

	public void setComplemento(String complemento) {
		this.complemento = complemento;
	}

}
