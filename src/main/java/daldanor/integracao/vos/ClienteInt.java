/*
 * Serializable mutable bean documented in the OpenAPI schema as Cliente; it stores whatever it is
 * given and neither formats nor validates any field.
 */
package daldanor.integracao.vos;

import io.swagger.v3.oas.annotations.media.Schema;
import java.io.Serializable;

/**
 * Customer record exchanged with the ERP and the CRMs.
 */
@Schema(name = "Cliente")
public class ClienteInt implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * One text field carries either document, so the caller, not this class, tells CPF from CNPJ
	 * (11 or 14 digits when unformatted).
	 */
	private String cpfCnpj;
	private String nome;
	/**
	 * Price table code as a primitive int, so an absent value reads as 0 rather than null.
	 */
	private int codigoTabelaPreco;
	private String logradouro;
	/**
	 * Street number is text, so non-numeric values are kept as sent.
	 */
	private String numero;
	private String bairro;
	private String municipio;
	private String telefone;
	private String email;

	public String getCpfCnpj() {
		return cpfCnpj;
	}

	public void setCpfCnpj(String cpfCnpj) {
		this.cpfCnpj = cpfCnpj;
	}

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public int getCodigoTabelaPreco() {
		return codigoTabelaPreco;
	}

	public void setCodigoTabelaPreco(int codigoTabelaPreco) {
		this.codigoTabelaPreco = codigoTabelaPreco;
	}

	public String getLogradouro() {
		return logradouro;
	}

	public void setLogradouro(String logradouro) {
		this.logradouro = logradouro;
	}

	public String getNumero() {
		return numero;
	}

	public void setNumero(String numero) {
		this.numero = numero;
	}

	public String getBairro() {
		return bairro;
	}

	public void setBairro(String bairro) {
		this.bairro = bairro;
	}

	public String getMunicipio() {
		return municipio;
	}

	public void setMunicipio(String municipio) {
		this.municipio = municipio;
	}

	public String getTelefone() {
		return telefone;
	}

	public void setTelefone(String telefone) {
		this.telefone = telefone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

}
