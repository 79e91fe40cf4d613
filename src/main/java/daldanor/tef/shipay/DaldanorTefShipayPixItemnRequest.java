/*
 * Describes one order line for the payment server; Gson writes each field under its annotated JSON
 * name, and ean under its own field name.
 */
package daldanor.tef.shipay;

import com.google.gson.annotations.SerializedName;

public class DaldanorTefShipayPixItemnRequest {
	private String ean;
	@SerializedName("item_title")
	private String descricao;
	@SerializedName("quantity")
	private double qtde;
	@SerializedName("sku")
	private String codigoInterno;
	@SerializedName("unit_price")
	private double valorUnitario;

	public void setEan(String ean) {
		this.ean = ean;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	public void setQtde(double qtde) {
		this.qtde = qtde;
	}

	public void setCodigoInterno(String codigoInterno) {
		this.codigoInterno = codigoInterno;
	}

	public void setValorUnitario(double valorUnitario) {
		this.valorUnitario = valorUnitario;
	}

}
