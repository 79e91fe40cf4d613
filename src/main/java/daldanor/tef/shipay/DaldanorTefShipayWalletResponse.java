package daldanor.tef.shipay;

import com.google.gson.annotations.SerializedName;

/**
 * One wallet enabled for the store (GET /v1/wallets).
 */
public class DaldanorTefShipayWalletResponse {

	@SerializedName("wallet")
	private String carteira;

	public String getCarteira() {
		return carteira;
	}
}
