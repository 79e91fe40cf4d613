/*
 * Status fields shared by the reply types here, read from "statusCode", "message" and
 * "description". mensagemRetorno is protected, so subclasses can read or set it directly.
 */
package daldanor.integracao.crm.vortice;

import com.google.gson.annotations.SerializedName;

public class VorticeResponse {

	@SerializedName("statusCode")
	private int codigoRetorno;
	
	@SerializedName("message")
	protected String mensagemRetorno;
	
	@SerializedName("description")
	private String detalheRetorno;

	public int getCodigoRetorno() {
		return codigoRetorno;
	}

	public String getMensagemRetorno() {
		return mensagemRetorno;
	}

	public String getDetalheRetorno() {
		return detalheRetorno;
	}
}
