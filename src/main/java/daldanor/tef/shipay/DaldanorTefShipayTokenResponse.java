/*
 * Token answer read by Gson. Code, message and isSucesso() come from the parent class. On a failed
 * answer the token fields stay null and the lifetimes stay 0.
 */
package daldanor.tef.shipay;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of /pdvauth and /refresh-token: the tokens and their lifetimes in seconds.
 */
public class DaldanorTefShipayTokenResponse extends DaldanorTefShipayResponse {

	@SerializedName("access_token")
	private String tokenGerado;

	@SerializedName("refresh_token")
	private String tokenRefresh;

	/**
	 * Seconds the access token stays valid; 0 when the answer omits the field.
	 */
	@SerializedName("access_token_expires_in")
	private int tokenValidade;

	@SerializedName("refresh_token_expires_in")
	private int refreshValidade;

	public String getTokenGerado() {
		return tokenGerado;
	}

	public String getTokenRefresh() {
		return tokenRefresh;
	}

	public int getTokenValidade() {
		return tokenValidade;
	}

	public int getRefreshValidade() {
		return refreshValidade;
	}
}
