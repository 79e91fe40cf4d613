/*
 * Serializable mutable bean of one customer record; it holds the values as given and neither
 * formats nor checks them.
 */
package daldanor.integracao.retag;

import java.io.Serializable;

/**
 * Customer returned by the back office; kept as JSON in the CLIENTE_RETORNO_RETAG cookie and printed on the receipt.
 */
public class RetagRespConsultaCliente implements Serializable {
	/**
	 * Fixed serialization version id; a different value makes previously serialized copies fail to
	 * load.
	 */
	private static final long serialVersionUID = 1L;

	private int cliCodigo;
	private String cliNome;
	/**
	 * CPF kept as a long, so leading zeros are not stored and must be restored by padding to 11
	 * digits when the document is shown.
	 */
	private long cliNroCPF;
	private String cliEndereco;
	/**
	 * House number is text, so non-numeric values are kept as sent.
	 */
	private String cliNroEndereco;
	private String cliBairro;
	private String cliMunicipio;

	public int getCliCodigo() {
		return cliCodigo;
	}

	public void setCliCodigo(int cliCodigo) {
		this.cliCodigo = cliCodigo;
	}

	public String getCliNome() {
		return cliNome;
	}

	public void setCliNome(String cliNome) {
		this.cliNome = cliNome;
	}

	public long getCliNroCPF() {
		return cliNroCPF;
	}

	public void setCliNroCPF(long cliNroCPF) {
		this.cliNroCPF = cliNroCPF;
	}

	public String getCliEndereco() {
		return cliEndereco;
	}

	public void setCliEndereco(String cliEndereco) {
		this.cliEndereco = cliEndereco;
	}

	public String getCliNroEndereco() {
		return cliNroEndereco;
	}

	public void setCliNroEndereco(String cliNroEndereco) {
		this.cliNroEndereco = cliNroEndereco;
	}

	public String getCliBairro() {
		return cliBairro;
	}

	public void setCliBairro(String cliBairro) {
		this.cliBairro = cliBairro;
	}

	public String getCliMunicipio() {
		return cliMunicipio;
	}

	public void setCliMunicipio(String cliMunicipio) {
		this.cliMunicipio = cliMunicipio;
	}

}
