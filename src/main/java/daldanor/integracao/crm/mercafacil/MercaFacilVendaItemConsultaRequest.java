/*
 * Plain holder for one item of the discount query. Its quantity and net value are the figures the
 * CRM works from when it answers with item discounts.
 */
package daldanor.integracao.crm.mercafacil;

/**
 * Item sent when asking the CRM for the discounts of a sale.
 */
public class MercaFacilVendaItemConsultaRequest {
	private String codigo;
	private String ean;
	private double qtde;
	/**
	 * Net value of the line, after any discount the sale already applied.
	 */
	private double valorLiquido;

	public String getCodigo() {
		return codigo;
	}

	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}

	public String getEan() {
		return ean;
	}

	public void setEan(String ean) {
		this.ean = ean;
	}

	public double getQtde() {
		return qtde;
	}

	public void setQtde(double qtde) {
		this.qtde = qtde;
	}

	public double getValorLiquido() {
		return valorLiquido;
	}

	public void setValorLiquido(double valorLiquido) {
		this.valorLiquido = valorLiquido;
	}

}
