/*
 * Settings for the CRM_MERCA_FACIL provider. A version choice decides which workflow class name is
 * returned, and a consultation without a CPF is allowed.
 */
package daldanor.integracao.crm.configs;

import daldanor.common.persistance.MetadataField;
import daldanor.common.persistance.MetadataField.DataType;
import daldanor.common.persistance.MetadataFieldDetails;
import daldanor.integracao.crm.CrmTipo;

public class ConfigServicoCrmMercaFacil extends ConfigServicoCrm {

	@MetadataField(description = "Versão Mercafacil", dataType = DataType.ENUM, details =
		@MetadataFieldDetails(enumType = "CrmTipoVersaoMercafacil"))
	private CrmTipoVersaoMercafacil versaoMercafacil;

	@Override
	public CrmTipo getCrmTipo() {
		return CrmTipo.CRM_MERCA_FACIL;
	}

	public CrmTipoVersaoMercafacil getVersaoMercafacil() {
		return versaoMercafacil;
	}

	/**
	 * Returns null only for V_2. Any other version, including an unset (null) version, yields the
	 * interactive-message workflow class name.
	 */
	@Override
	public String getCustomClasseWorkFlow() {
		return (versaoMercafacil == CrmTipoVersaoMercafacil.V_2 ? null
				: "daldanor.pdv.workflow.WorkFlowCRMServiceMercafacilMsgInterativa");
	}

	@Override
	public boolean isConsultaSemCpfInformado() {
		return true;
	}
}
