/*
 * Holds a connection token string and a boolean for exporting coupon XML, each with a plain getter
 * and setter.
 */
package daldanor.entidades.servicos;

import daldanor.common.persistance.MetadataField;
import daldanor.common.persistance.MetadataFieldButton;

public class ConfigServicoIntApi {

	public ConfigServicoIntApi() {
	}

	/**
	 * The annotation attaches a button described as "Gerar", but this class has no code that
	 * produces a token, so setToken stores whatever string it receives.
	 */
	@MetadataField(description = "Token para conexão", dataType = MetadataField.DataType.STRING, length = 255, buttons = {
			@MetadataFieldButton(description = "Gerar", icon = "sync-alt") })
	private String token;

	@MetadataField(description = "Exporta XML dos cupons", dataType = MetadataField.DataType.BOOLEAN)
	private boolean exportaXMLCupom;

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public boolean isExportaXMLCupom() {
		return exportaXMLCupom;
	}

	public void setExportaXMLCupom(boolean exportaXMLCupom) {
		this.exportaXMLCupom = exportaXMLCupom;
	}
}
