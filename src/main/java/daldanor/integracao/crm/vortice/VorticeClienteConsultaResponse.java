/*
 * Reads a lookup reply, mapping its "data" object to a VorticeCliente, which is null when that key
 * is absent.
 */
package daldanor.integracao.crm.vortice;

import com.google.gson.annotations.SerializedName;

public class VorticeClienteConsultaResponse extends VorticeResponse {

	@SerializedName("data")
	private VorticeCliente cliente;
	
	public VorticeCliente getCliente() {
		return cliente;
	}
}
