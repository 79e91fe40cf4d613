package daldanor.cfe;

/**
 * Group infAdic: free text for the CF-e. The PDV writes "COO:n" here, which the SAT server reads
 * back to match a stored reply with the sale.
 */
public class AdicionaisCFe {

	/**
	 * The COO:n marker travels in this text, within the 5000 set as tamanhoCampo.
	 */
	@AnotacoesCFe(tagXML = "infCpl", ordenacao = 1, tamanhoCampo = 5000, noPai = "infAdic", descricao = "Informações complementares de interesse do contribuinte")
	private String infCpl;

	public String getInfCpl() {
		return infCpl;
	}

	public void setInfCpl(String infCpl) {
		this.infCpl = infCpl;
	}
}
