/*
 * Settings for the CRM_PET_CAMP provider that pin several base switches to fixed values, whatever
 * the stored fields hold: the PDV service is off, the consultation, offer and sale/reversal
 * services are on, and the cashback finalizadora is 0. The class adds a password and a
 * coupon-discount mode and allows a coupon consultation without a CPF.
 */
package daldanor.integracao.crm.configs;

import daldanor.common.persistance.MetadataField;
import daldanor.common.persistance.MetadataField.DataType;
import daldanor.common.persistance.MetadataFieldDetails;
import daldanor.integracao.crm.CrmTipo;

public class ConfigServicoCrmPetCamp extends ConfigServicoCrm {

	@MetadataField(description = "Senha WebService", dataType = DataType.STRING, length = 50, details = 
	@MetadataFieldDetails(password = true))
	private String senha;
	
	/**
	 * This field has no annotation and no setter, so it always stays MULTIPLOS_CUPOMS.
	 */
	private CrmTipoCupomDesconto tipocupomDesconto = CrmTipoCupomDesconto.MULTIPLOS_CUPOMS;
	
	public CrmTipoCupomDesconto getTipoCupomDesconto() {
		return this.tipocupomDesconto;
	}
	
	@Override
	public CrmTipo getCrmTipo() {
		return CrmTipo.CRM_PET_CAMP;
	}

	/**
	 * Returns false whatever the inherited utilizaServicoPdv field holds; the three overrides
	 * below likewise return true regardless of their fields.
	 */
	@Override
	public boolean isUtilizaServicoPdv() {
		return false;
	}

	@Override
	public boolean isUtilizaServicoConsulta() {
		return true;
	}

	@Override
	public boolean isUtilizaServicoConsultaOferta() {
		return true;
	}

	@Override
	public boolean isUtilizaServicoVendaEstorno() {
		return true;
	}

	/**
	 * The inherited codFinCashback field is ignored.
	 */
	@Override
	public int getCodFinCashback() {
		return 0;
	}

	@Override
	public boolean isConsultaSemCpfInformado() {
		return false;
	}

	public String getSenha() {
		return senha;
	}

	public void setSenha(String senha) {
		this.senha = senha;
	}
	
	@Override
	public boolean isConsultaCupomDescontoSemCpfInformado() {
		return true;
	}
}
