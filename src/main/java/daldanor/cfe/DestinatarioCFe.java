/*
 * Holds the optional customer of a CF-e (CNPJ, CPF and name), each mapped by its annotation to a
 * tag under dest; boxed types let null mean absent.
 */
package daldanor.cfe;

/**
 * Group dest. Boxed fields stay null when unknown, so an anonymous sale gives an empty dest.
 */
public class DestinatarioCFe {

	/**
	 * Kept as Long, so leading zeros are not held in the value itself and must come from the
	 * annotation's width when written.
	 */
	@AnotacoesCFe(tagXML = "CNPJ", ordenacao = 1, preecherZero = true, tamanhoCampo = 14, noPai = "dest", descricao = "CNPJ do destinatário")
	private Long cnpj;

	@AnotacoesCFe(tagXML = "CPF", ordenacao = 2, preecherZero = true, tamanhoCampo = 11, noPai = "dest", descricao = "CPF do destinatário")
	private Long cpf;

	@AnotacoesCFe(tagXML = "xNome", ordenacao = 3, tamanhoCampo = 60, noPai = "dest", descricao = "Razão Social ou Nome do destinatário")
	private String nome;

	public Long getCnpj() {
		return cnpj;
	}

	public void setCnpj(Long cnpj) {
		this.cnpj = cnpj;
	}

	public Long getCpf() {
		return cpf;
	}

	public void setCpf(Long cpf) {
		this.cpf = cpf;
	}

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}
}
