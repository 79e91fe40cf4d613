/*
 * Extends ConfigServicoTef with two host names and a token string, each returned unchanged by its
 * getter.
 */
package daldanor.entidades.servicos;

import daldanor.common.persistance.MetadataField;

public class ConfigServicoTefSafra extends ConfigServicoTef {

	/**
	 * This is kept separate from hostName, so token generation and the main server can use
	 * different addresses.
	 */
	@MetadataField(description = "Hostname Gera Token", dataType = MetadataField.DataType.STRING, length = 255)
	private String hostNameGeraToken;

	@MetadataField(description = "Hostname Servidor", dataType = MetadataField.DataType.STRING, length = 255)
	private String hostName;

	@MetadataField(description = "Token", dataType = MetadataField.DataType.STRING, length = 255)
	private String token;

	public String getHostNameGeraToken() {
		return hostNameGeraToken;
	}

	public String getHostName() {
		return hostName;
	}

	public String getToken() {
		return token;
	}
}
