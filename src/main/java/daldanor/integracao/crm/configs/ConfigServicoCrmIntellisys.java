/*
 * Settings for the CRM_INTELLISYS provider: a webservice port, a Retag server and port, and an XML
 * format switch, with sending the sale at closing turned on. The two ports have getters and
 * setters, while servidorRetag and the XML flag are read-only here.
 */
package daldanor.integracao.crm.configs;

import daldanor.common.persistance.MetadataField;
import daldanor.common.persistance.MetadataField.DataType;
import daldanor.integracao.crm.CrmTipo;

public class ConfigServicoCrmIntellisys extends ConfigServicoCrm {

	/**
	 * The declared length of 5 covers any TCP port up to 65535.
	 */
	@MetadataField(description = "Porta WebService", dataType = DataType.INTEGER, length = 5)
	private int portaWebService;

	@MetadataField(description = "Servidor Retag", dataType = DataType.STRING, length = 100)
	private String servidorRetag;

	@MetadataField(description = "Porta Retag", dataType = DataType.INTEGER, length = 5)
	private int portaRetag;

	@MetadataField(description = "XML Formato DaldanorL", dataType = DataType.BOOLEAN)
	private boolean xmlFormatoDaldanorL;

	public int getPortaWebService() {
		return portaWebService;
	}

	public void setPortaWebService(int portaWebService) {
		this.portaWebService = portaWebService;
	}

	public int getPortaRetag() {
		return portaRetag;
	}

	public void setPortaRetag(int portaRetag) {
		this.portaRetag = portaRetag;
	}

	@Override
	public CrmTipo getCrmTipo() {
		return CrmTipo.CRM_INTELLISYS;
	}

	/**
	 * Overrides the base default of false.
	 */
	@Override
	public boolean isEnviaVendaEncerramento() {
		return true;
	}

	public String getServidorRetag() {
		return servidorRetag;
	}

	public boolean isXmlFormatoDaldanorL() {
		return xmlFormatoDaldanorL;
	}
}
