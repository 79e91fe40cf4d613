package daldanor.integracao.bluesoft;

import java.time.LocalDateTime;

/**
 * OAuth2 token of the Bluesoft API. The moment it was received (incio) is set locally when the
 * object is built, so that the lifetime expires_in (seconds) counts from there.
 */
public class TokenRequest {

	private String access_token;
	/**
	 * Seconds counted from incio. If the answer omits it, the value stays null, so expiry checks
	 * must allow for that.
	 */
	private Long expires_in;
	private transient LocalDateTime incio = LocalDateTime.now();

	public String getAccess_token() {
		return access_token;
	}

	public Long getExpires_in() {
		return expires_in;
	}

	public LocalDateTime getIncio() {
		return incio;
	}
}
