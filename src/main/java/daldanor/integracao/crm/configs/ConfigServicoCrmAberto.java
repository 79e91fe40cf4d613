/*
 * Settings for the CRM_ABERTO provider, adding a webservice password and the store CNPJ to the
 * base fields. They also allow a consultation without a CPF.
 */
package daldanor.integracao.crm.configs;

import daldanor.common.persistance.MetadataField;
import daldanor.common.persistance.MetadataField.DataType;
import daldanor.common.persistance.MetadataFieldDetails;
import daldanor.integracao.crm.CrmTipo;

public class ConfigServicoCrmAberto extends ConfigServicoCrm {

	@MetadataField(description = "Senha WebService", dataType = DataType.STRING, length = 50, details = 
		@MetadataFieldDetails(password = true))
	private String senha;

	/**
	 * Eighteen characters fit a CNPJ written with its punctuation: 14 digits plus 4 separators.
	 */
	@MetadataField(description = "Cnpj Loja", dataType = DataType.STRING, length = 18)
	private String cnpjLoja;

	public String getSenha() {
		return senha;
	}

	public void setSenha(String senha) {
		this.senha = senha;
	}

	public String getCnpjLoja() {
		return cnpjLoja;
	}

	public void setCnpjLoja(String cnpjLoja) {
		this.cnpjLoja = cnpjLoja;
	}

	@Override
	public CrmTipo getCrmTipo() {
		return CrmTipo.CRM_ABERTO;
	}

	/**
	 * Overrides the base default of false.
	 */
	@Override
	public boolean isConsultaSemCpfInformado() {
		return true;
	}
}
