/*
 * Holds the issuer fields of a CF-e under emit: CNPJ, names, address, state and municipal
 * registrations, and ISSQN settings. The names and the address carry gerarXML = false, so only
 * some fields are marked for output. The address object is created at declaration.
 */
package daldanor.cfe;

public class EmitenteCFe {

	/**
	 * Stored as a long, which drops leading zeros. The value must therefore be read together with
	 * preecherZero and tamanhoCampo 14 to regain its 14 digits.
	 */
	@AnotacoesCFe(tagXML = "CNPJ", ordenacao = 1, preecherZero = true, obrigatorio = true, tamanhoCampo = 14, descricao = "CNPJ do emitente", noPai = "emit")
	private long cnpj;

	/**
	 * xNome, xFant and enderEmit share ordenacao values with CNPJ and IE.
	 */
	@AnotacoesCFe(tagXML = "xNome", ordenacao = 1, gerarXML = false, tamanhoCampo = 60, descricao = "Razão Social do emitente", noPai = "emit")
	private String razaoSocial;

	@AnotacoesCFe(tagXML = "xFant", ordenacao = 1, gerarXML = false, tamanhoCampo = 60, descricao = "Nome fantasia", noPai = "emit")
	private String nomeFantasia;

	@AnotacoesCFe(tagXML = "enderEmit", ordenacao = 2, gerarXML = false, descricao = "IE do emitente", noPai = "emit")
	private EmitenteCFeEndereco enderecoCFeEmit = new EmitenteCFeEndereco();

	@AnotacoesCFe(tagXML = "IE", ordenacao = 2, obrigatorio = true, tamanhoCampo = 14, descricao = "IE do emitente", noPai = "emit")
	private String ie;

	@AnotacoesCFe(tagXML = "IM", ordenacao = 3, tamanhoCampo = 15, noPai = "emit")
	private String im;

	/**
	 * Boxed Integer and not obrigatorio, so null means not given. By contrast, indRatIssqn below
	 * is a String and is obrigatorio.
	 */
	@AnotacoesCFe(tagXML = "cRegTribISSQN", ordenacao = 4, tamanhoCampo = 1)
	private Integer regTribIssqn;

	@AnotacoesCFe(tagXML = "indRatISSQN", ordenacao = 5, obrigatorio = true, tamanhoCampo = 1, descricao = "Indicador de rateio do Desconto sobre subtotal entre itens sujeitos à tributação pelo ISSQN.")
	private String indRatIssqn;

	public long getCnpj() {
		return cnpj;
	}

	public void setCnpj(long cnpj) {
		this.cnpj = cnpj;
	}

	public String getRazaoSocial() {
		return razaoSocial;
	}

	public void setRazaoSocial(String razaoSocial) {
		this.razaoSocial = razaoSocial;
	}

	public String getNomeFantasia() {
		return nomeFantasia;
	}

	public void setNomeFantasia(String nomeFantasia) {
		this.nomeFantasia = nomeFantasia;
	}

	public EmitenteCFeEndereco getEnderecoCFeEmit() {
		return enderecoCFeEmit;
	}

	public void setEnderecoCFeEmit(EmitenteCFeEndereco enderecoCFeEmit) {
		this.enderecoCFeEmit = enderecoCFeEmit;
	}

	public String getIe() {
		return ie;
	}

	public void setIe(String ie) {
		this.ie = ie;
	}

	public String getIm() {
		return im;
	}

	public void setIm(String im) {
		this.im = im;
	}

	public Integer getRegTribIssqn() {
		return regTribIssqn;
	}

	public void setRegTribIssqn(Integer regTribIssqn) {
		this.regTribIssqn = regTribIssqn;
	}

	public String getIndRatIssqn() {
		return indRatIssqn;
	}

	public void setIndRatIssqn(String indRatIssqn) {
		this.indRatIssqn = indRatIssqn;
	}
}
