package daldanor.tef.shipay;

import com.google.gson.annotations.SerializedName;

/**
 * Digital wallets that Shipay charges through; the descricao is the wallet name in its API.
 */
public enum DaldanorTefShipayTipoCarteira {

	@SerializedName("pix")
	PIX("pix"),

	@SerializedName("picpay")
	PICPAY("picpay"),

	@SerializedName("mercadopago")
	MERCADOPAGO("mercadopago"),

	@SerializedName("pagbank")
	PAGBANK("pagbank"),

	/**
	 * The JSON name has a hyphen, so it differs from the constant name. It is the same as
	 * descricao.
	 */
	@SerializedName("ame-digital")
	AME("ame-digital");

	private final String descricao;

	DaldanorTefShipayTipoCarteira(String descricao) {
		this.descricao = descricao;
	}

	public String getDescricao() {
		return descricao;
	}

	/** Null for a wallet this version does not know. */
	public static DaldanorTefShipayTipoCarteira fromDescricao(String descricao) {
		for (DaldanorTefShipayTipoCarteira t : values()) {
			// The match ignores case. A null or unknown name matches nothing and gives null.
			if (t.descricao.equalsIgnoreCase(descricao)) {
				return t;
			}
		}
		return null;
	}
}
