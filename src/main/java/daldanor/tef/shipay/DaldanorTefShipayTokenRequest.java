package daldanor.tef.shipay;

import com.google.gson.annotations.SerializedName;

/**
 * Body of POST /pdvauth: the client's key and secret and the key of this till.
 */
public class DaldanorTefShipayTokenRequest {

	/**
	 * The JSON keys come from the SerializedName values, not from the field names.
	 */
	@SerializedName("access_key")
	private String chaveCliente;

	@SerializedName("secret_key")
	private String passwordCliente;

	@SerializedName("client_id")
	private String chavePdv;

	/**
	 * The class has setters only, no getters. It is filled by the caller and serialized by Gson.
	 */
	public void setChaveCliente(String chaveCliente) {
		this.chaveCliente = chaveCliente;
	}

	public void setPasswordCliente(String passwordCliente) {
		this.passwordCliente = passwordCliente;
	}

	public void setChavePdv(String chavePdv) {
		this.chavePdv = chavePdv;
	}
}
