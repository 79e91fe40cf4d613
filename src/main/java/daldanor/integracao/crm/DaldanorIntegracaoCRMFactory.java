/*
 * Maps a config's CRM type to the matching integration class and builds it with that config. Each
 * supported type has one case that returns a new instance cast to the caller's expected type T.
 * Any type without a case leaves the switch and ends in an ApplicationException naming that type.
 * A new CRM therefore needs its own case here.
 */
package daldanor.integracao.crm;

import daldanor.common.exceptions.ApplicationException;
import daldanor.integracao.crm.aberto.DaldanorIntegracaoCRMAberto;
import daldanor.integracao.crm.bemestar.DaldanorIntegracaoCRMBemEstar;
import daldanor.integracao.crm.bnex.DaldanorIntegracaoCRMBnex;
import daldanor.integracao.crm.configs.ConfigServicoCrm;
import daldanor.integracao.crm.crescevenda.DaldanorIntegracaoCRMCresceVenda;
import daldanor.integracao.crm.intellisys.DaldanorIntegracaoCrmIntellisys;
import daldanor.integracao.crm.mercafacil.DaldanorIntegracaoCRMMercaFacil;
import daldanor.integracao.crm.petcamp.DaldanorIntegracaoCRMPetCamp;
import daldanor.integracao.crm.propz.DaldanorIntegracaoCRMPropz;
import daldanor.integracao.crm.retailthink.DaldanorIntegracaoCRMRetailThink;
import daldanor.integracao.crm.vortice.DaldanorIntegracaoCRMVortice;

public class DaldanorIntegracaoCRMFactory {
	/**
	 * The cast to T is unchecked; a caller expecting the wrong subclass gets a ClassCastException
	 * at assignment.
	 */
	public static <T extends DaldanorIntegracaoCRM> T criaIntegracao(ConfigServicoCrm config) {
		// A null CRM type makes the switch throw a NullPointerException.
		switch (config.getCrmTipo()) {
			case CRM_MERCA_FACIL :
				return (T) new DaldanorIntegracaoCRMMercaFacil(config);
			case CRM_INTELLISYS: 
				return (T) new DaldanorIntegracaoCrmIntellisys(config);
			case CRM_ABERTO:
				return (T) new DaldanorIntegracaoCRMAberto(config);
			case CRM_PROPZ:
				return (T) new DaldanorIntegracaoCRMPropz(config);
			case CRM_VORTICE:
				return (T) new DaldanorIntegracaoCRMVortice(config);
			case CRM_CRESCE_VENDAS: 
				return (T) new DaldanorIntegracaoCRMCresceVenda(config);
			case CRM_BNEX : return  (T) new DaldanorIntegracaoCRMBnex(config);
			case CRM_PET_CAMP: return (T) new DaldanorIntegracaoCRMPetCamp(config);
			case CRM_RETAIL_THINK: return (T) new DaldanorIntegracaoCRMRetailThink(config);
			case CRM_BEM_ESTAR: return (T) new DaldanorIntegracaoCRMBemEstar(config);
		}

		// Reached only for types with no case above.
		throw new ApplicationException("CRM " + config.getCrmTipo().getDescricao() + " não implementado");
	}
}
