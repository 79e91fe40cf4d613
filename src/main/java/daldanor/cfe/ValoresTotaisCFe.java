package daldanor.cfe;

/**
 * Group total of the AC data: the SAT computes the totals itself, the AC sends only the
 * approximate tax amount (Lei 12.741). Left null, as in a cancellation, the group is empty.
 */
public class ValoresTotaisCFe {

	/**
	 * Boxed so it can stay null and leave the group empty; digitos = 2 asks for two decimals.
	 */
	@AnotacoesCFe(tagXML = "vCFeLei12741", ordenacao = 1, tamanhoCampo = 15, digitos = 2, noPai = "total", descricao = "Valor aproximado dos tributos do CF-e (Lei 12.741/12)")
	private Double vrLeiAproxTrib;

	public Double getVrLeiAproxTrib() {
		return vrLeiAproxTrib;
	}

	public void setVrLeiAproxTrib(Double vrLeiAproxTrib) {
		this.vrLeiAproxTrib = vrLeiAproxTrib;
	}
}
