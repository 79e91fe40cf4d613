/*
 * Holds the ISSQN data of a CF-e item as seven annotated fields, with ordering numbers 1 to 7, and
 * plain getters and setters.
 */
package daldanor.cfe;

public class IssqnCFe {
	
	/**
	 * The required amounts are primitives, so an object whose setters were never called reads 0.0
	 * for them rather than null.
	 */
	@AnotacoesCFe(tagXML = "vDeducISSQN", ordenacao = 1, obrigatorio = true, tamanhoCampo = 15, digitos = 2
			, descricao = "Valor das deduções para ISSQN")
	private double vrReducao;
	
	@AnotacoesCFe(tagXML = "vAliq", ordenacao = 2, obrigatorio = true, tamanhoCampo = 5, digitos = 2
			, descricao = "Alíquota do ISSQN")
	private double aliq;
	
	/**
	 * These three fields have no obrigatorio and no descricao. As Integer and String they stay
	 * null until set.
	 */
	@AnotacoesCFe(tagXML = "cMunFG", ordenacao = 3, tamanhoCampo = 7)
	private Integer codMunicipio;
	
	@AnotacoesCFe(tagXML = "cListServ", ordenacao = 4, tamanhoCampo = 5)
	private String itemListaServico;
	
	@AnotacoesCFe(tagXML = "cServTribMun", ordenacao = 5, tamanhoCampo = 20)
	private String codTribMunicipio;
	
	/**
	 * cNatOp and indIncFisc are required ints with sizes 2 and 1. Because they are primitive, they
	 * default to 0 when never set.
	 */
	@AnotacoesCFe(tagXML = "cNatOp", ordenacao = 6, obrigatorio = true, tamanhoCampo = 2
	, descricao = "Natureza da Operação de ISSQN")
	private int natOper;
	
	@AnotacoesCFe(tagXML = "indIncFisc", ordenacao = 7, obrigatorio = true, tamanhoCampo = 1
	, descricao = "Indicador de Incentivo Fiscal do ISSQN")
	private int indIncentivoFiscal;

	public double getVrReducao() {
		return vrReducao;
	}

	public void setVrReducao(double vrReducao) {
		this.vrReducao = vrReducao;
	}

	public double getAliq() {
		return aliq;
	}

	public void setAliq(double aliq) {
		this.aliq = aliq;
	}

	public Integer getCodMunicipio() {
		return codMunicipio;
	}

	public void setCodMunicipio(Integer codMunicipio) {
		this.codMunicipio = codMunicipio;
	}

	public String getItemListaServico() {
		return itemListaServico;
	}

	public void setItemListaServico(String itemListaServico) {
		this.itemListaServico = itemListaServico;
	}

	public String getCodTribMunicipio() {
		return codTribMunicipio;
	}

	public void setCodTribMunicipio(String codTribMunicipio) {
		this.codTribMunicipio = codTribMunicipio;
	}

	public int getNatOper() {
		return natOper;
	}

	public void setNatOper(int natOper) {
		this.natOper = natOper;
	}

	public int getIndIncentivoFiscal() {
		return indIncentivoFiscal;
	}

	public void setIndIncentivoFiscal(int indIncentivoFiscal) {
		this.indIncentivoFiscal = indIncentivoFiscal;
	}
}
