/*
 * Configuration for CRM_BEM_ESTAR that uses the base fields and hook defaults unchanged.
 */
package daldanor.integracao.crm.configs;

import daldanor.integracao.crm.CrmTipo;

public class ConfigServicoCrmBemEstar extends ConfigServicoCrm {

	@Override
	public CrmTipo getCrmTipo() {
		return CrmTipo.CRM_BEM_ESTAR;
	}
}
