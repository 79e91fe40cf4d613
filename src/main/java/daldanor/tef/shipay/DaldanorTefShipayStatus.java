/*
 * Maps the status strings in Shipay order answers onto constants with a Portuguese description for
 * display; Gson picks the constant whose @SerializedName equals the JSON text.
 */
package daldanor.tef.shipay;

import com.google.gson.annotations.SerializedName;

/**
 * Status of a Shipay order.
 */
public enum DaldanorTefShipayStatus {

	@SerializedName("pending")
	PENDENTE("Pendente"),

	/**
	 * Read from "pendingv", not from "pending".
	 */
	@SerializedName("pendingv")
	PENDENTE_VENCIMENTO("Pendente com vencimento"),

	@SerializedName("approved")
	APROVADO("Aprovado"),

	@SerializedName("cancelled")
	CANCELADO("Cancelado"),

	@SerializedName("refunded")
	DEVOLVIDO("Devolvido");

	private final String descricao;

	DaldanorTefShipayStatus(String descricao) {
		this.descricao = descricao;
	}

	public String getDescricao() {
		return descricao;
	}
}
