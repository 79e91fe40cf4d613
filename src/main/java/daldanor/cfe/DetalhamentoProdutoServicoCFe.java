/*
 * Builds one sold item of a CF-e from a VendaItem: its product data, its taxes and an item number
 * under the det tag.
 */
package daldanor.cfe;

import daldanor.entidades.VendaItem;

public class DetalhamentoProdutoServicoCFe {

	/**
	 * Stays 0 until setNumItem is called, since the constructor does not number items.
	 */
	@AnotacoesCFe(tagXML = "det nItem", ordenacao = 1, obrigatorio = true, tamanhoCampo = 3, atributo = true, descricao = "Número do item ", preecherZero = true, noPai = "det")
	private int numItem;

	@AnotacoesCFe(tagXML = "prod", ordenacao = 2, obrigatorio = true, descricao = "Produtos e Serviços do CF-e")
	private ProdutoServicoCFe produtoServicoCFe;

	@AnotacoesCFe(tagXML = "imposto", ordenacao = 3, obrigatorio = true, descricao = "Tributos incidentes no ProdutoLoja ou Serviço")
	private TributosProdutoServicoCFe tributosProdutoServicoCFe;

	/**
	 * Has no setter and is not set in the constructor, so it is always null here.
	 */
	@AnotacoesCFe(tagXML = "infAdProd", ordenacao = 4, tamanhoCampo = 500)
	private String infAdicionais;

	/**
	 * Builds the product first because the taxes object is given that finished product. Swapping
	 * the two lines would pass null.
	 */
	public DetalhamentoProdutoServicoCFe(VendaItem vendaItem, double versaoLeiaute) {
		produtoServicoCFe = new ProdutoServicoCFe(vendaItem, versaoLeiaute);
		tributosProdutoServicoCFe = new TributosProdutoServicoCFe(vendaItem, produtoServicoCFe);

	}

	public int getNumItem() {
		return numItem;
	}

	public void setNumItem(int numItem) {
		this.numItem = numItem;
	}

	public ProdutoServicoCFe getProdutoServicoCFe() {
		return produtoServicoCFe;
	}

	public TributosProdutoServicoCFe getTributosProdutoServicoCFe() {
		return tributosProdutoServicoCFe;
	}

	public String getInfAdicionais() {
		return infAdicionais;
	}
}
