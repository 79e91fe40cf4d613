/*
 * Builds the order body sent to create a payment: a list of items, a unique reference, a total and
 * an optional wallet, each written by Gson under its annotated JSON name.
 */
package daldanor.tef.shipay;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class DaldanorTefShipayPixRequest extends DaldanorTefShipayResponse {
	@SerializedName("buyer")
	private String cpfCnpj;
	private List<DaldanorTefShipayPixItemnRequest> items = new ArrayList<>();
	@SerializedName("order_ref")
	private String identificadorUnico;
	@SerializedName("total")
	private double valorTotal;
	@SerializedName("wallet")
	private String tipoCarteira;

	public List<DaldanorTefShipayPixItemnRequest> getItems() {
		return items;
	}

	public void setIdentificadorUnico(String identificadorUnico) {
		this.identificadorUnico = identificadorUnico;
	}

	public void setValorTotal(double valorTotal) {
		this.valorTotal = valorTotal;
	}

	/**
	 * Stores the wallet's description rather than the enum, and ignores null so no wallet is set.
	 */
	public void setTipoCarteira(DaldanorTefShipayTipoCarteira tipoCarteira) {
		if (tipoCarteira != null) {
			this.tipoCarteira = tipoCarteira.getDescricao();
		}
	}
}
