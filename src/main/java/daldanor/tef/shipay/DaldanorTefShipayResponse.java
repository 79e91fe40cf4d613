package daldanor.tef.shipay;

import com.google.gson.annotations.SerializedName;

/**
 * What every Shipay answer may carry: an error code and message. An answer without a code (or
 * with a 2xx one) is a success.
 */
public class DaldanorTefShipayResponse {

	@SerializedName("message")
	private String message;

	@SerializedName("code")
	private int code;

	public String getMessage() {
		return message;
	}

	public int getCode() {
		return code;
	}

	public boolean isSucesso() {
		// code stays 0 when the JSON has no "code" field, so a missing code counts as success. For
		// example, 201 succeeds and 400 fails.
		return code == 0 || (code >= 200 && code < 300);
	}
}
