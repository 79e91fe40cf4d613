/*
 * Serializable mutable bean of one authorisation request. Each field is a plain value read and
 * written through its accessor pair, with no validation, so the caller decides which of the
 * document or the customer code is filled.
 */
package daldanor.integracao.retag;

import java.io.Serializable;

/**
 * Authorisation asked to the back office (Retag) through the central server: who asks (store, PDV), for which customer and tender, and how much.
 */
public class RetagConsulta implements Serializable {
	/**
	 * Fixed serialization version id; changing it makes copies serialized with the old value fail
	 * to load.
	 */
	private static final long serialVersionUID = 1L;

	private int codigoLoja;
	private int codigoPdv;
	private String cpfCnpj;
	private String codigoCliente;
	private int codigoFinalizadora;
	/**
	 * Amount as a double; no rounding is done here.
	 */
	private double valor;

	public int getCodigoLoja() {
		return codigoLoja;
	}

	public void setCodigoLoja(int codigoLoja) {
		this.codigoLoja = codigoLoja;
	}

	public int getCodigoPdv() {
		return codigoPdv;
	}

	public void setCodigoPdv(int codigoPdv) {
		this.codigoPdv = codigoPdv;
	}

	public String getCpfCnpj() {
		return cpfCnpj;
	}

	public void setCpfCnpj(String cpfCnpj) {
		this.cpfCnpj = cpfCnpj;
	}

	public String getCodigoCliente() {
		return codigoCliente;
	}

	public void setCodigoCliente(String codigoCliente) {
		this.codigoCliente = codigoCliente;
	}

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

}
