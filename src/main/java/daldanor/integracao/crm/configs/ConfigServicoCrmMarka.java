/*
 * Settings for the CRM_MARKA provider: a webservice password, company and branch codes, a sales
 * calculation type and its own cashback limits. Every added field has both a getter and a setter.
 * All base hooks keep their default results.
 */
package daldanor.integracao.crm.configs;

import daldanor.common.persistance.MetadataField;
import daldanor.common.persistance.MetadataField.DataType;
import daldanor.common.persistance.MetadataFieldDetails;
import daldanor.integracao.crm.CrmTipo;
import daldanor.integracao.crm.CrmTipoCalculo;

public class ConfigServicoCrmMarka extends ConfigServicoCrm {

	/**
	 * The metadata flags this field as a password.
	 */
	@MetadataField(description = "Senha WebService", dataType = DataType.STRING, length = 50, details = 
		@MetadataFieldDetails(password = true))
	private String senha;

	@MetadataField(description = "Código Empresa WebService", dataType = DataType.STRING, length = 50)
	private String codigoEmpresa;

	@MetadataField(description = "Código Filial WebService", dataType = DataType.STRING, length = 15)
	private String codigoFilial;

	/**
	 * An enum of type CrmTipoCalculo that stays null until setTipoCalculo is called.
	 */
	@MetadataField(description = "Tipo Cálculo Vendas", dataType = DataType.ENUM, details =
		@MetadataFieldDetails(enumType = "CRMTipoCalculo"))
	private CrmTipoCalculo tipoCalculo;

	/**
	 * This is separate from the inherited valorMinResgateCashBack; the class holds both, and each
	 * is read through its own getter.
	 */
	@MetadataField(description = "Valor Minimo Cupom (R$)", dataType = DataType.NUMERIC, length = 15, precision = 2)
	private double valorMinimoCupom;

	/**
	 * Declared with four decimals, against two for the inherited percRegateCashBack, which is also
	 * still present on this class.
	 */
	@MetadataField(description = "Percentual máximo Resgate (%)", dataType = DataType.NUMERIC, length = 15, precision = 4)
	private double percMaximoResgate;

	public String getSenha() {
		return senha;
	}

	public void setSenha(String senha) {
		this.senha = senha;
	}

	public String getCodigoEmpresa() {
		return codigoEmpresa;
	}

	public void setCodigoEmpresa(String codigoEmpresa) {
		this.codigoEmpresa = codigoEmpresa;
	}

	public String getCodigoFilial() {
		return codigoFilial;
	}

	public void setCodigoFilial(String codigoFilial) {
		this.codigoFilial = codigoFilial;
	}

	public CrmTipoCalculo getTipoCalculo() {
		return tipoCalculo;
	}

	public void setTipoCalculo(CrmTipoCalculo tipoCalculo) {
		this.tipoCalculo = tipoCalculo;
	}

	public double getValorMinimoCupom() {
		return valorMinimoCupom;
	}

	public void setValorMinimoCupom(double valorMinimoCupom) {
		this.valorMinimoCupom = valorMinimoCupom;
	}

	public double getPercMaximoResgate() {
		return percMaximoResgate;
	}

	public void setPercMaximoResgate(double percMaximoResgate) {
		this.percMaximoResgate = percMaximoResgate;
	}

	@Override
	public CrmTipo getCrmTipo() {
		return CrmTipo.CRM_MARKA;
	}
}
