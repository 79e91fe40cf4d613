package daldanor.integracao.crm;

import java.io.Serializable;

/**
 * Item of a CRM mass promotion: product code, promotional price and quantity limit.
 */
public class CrmPromocaoMassivaItem implements Serializable {
	private static final long serialVersionUID = 1L;

	private String codigo;
	private double preco;
	/**
	 * A double, so a fractional limit such as 1.5 is kept. An unset limit reads as 0.
	 */
	private double qtde;

	public String getCodigo() {
		return codigo;
	}

	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}

	public double getPreco() {
		return preco;
	}

	public void setPreco(double preco) {
		this.preco = preco;
	}

	public double getQtde() {
		return qtde;
	}

	public void setQtde(double qtde) {
		this.qtde = qtde;
	}

}
