/*
 * Settings for the CRM_BNEX provider. They add a company code, a host, token and classification
 * for pre-registration, and a separate customer-lookup host. The sale is sent at closing, and
 * getCadastro supplies a single registration field for the mobile phone. Only codigoEmpresa has a
 * setter; the other added fields are read-only here.
 */
package daldanor.integracao.crm.configs;

import daldanor.common.persistance.MetadataField;
import daldanor.common.persistance.MetadataField.DataType;
import daldanor.integracao.crm.CrmTipo;

import java.util.ArrayList;
import java.util.List;

public class ConfigServicoCrmBnex extends ConfigServicoCrm {
	
	@MetadataField(description = "Código empresa webservice", dataType = DataType.STRING, length = 50)
	private String codigoEmpresa;
	
	@MetadataField(description = "Hostname webservice pré-cadastro", dataType = DataType.STRING, length = 100)
	private String hostNamePreCadastro;

	@MetadataField(description = "Hostname webservice consulta cliente (para consultar se o cliente tem telefone preenchido)", dataType = DataType.STRING, length = 100)
	private String hostNameConsultaCliente;
	
	@MetadataField(description = "Token webservice pré-cadastro", dataType = DataType.STRING, length = 100)
	private String tokenPreCadastro;
	
	/**
	 * The classification code as registered at the provider, declared with up to 9 digits. It is 0
	 * until set.
	 */
	@MetadataField(description = "Classificação do cliente para pré-cadastro (código de classificação cadastrado na bnex)", dataType = DataType.INTEGER, length = 9)
	private int idClassificacao;

	public String getCodigoEmpresa() {
		return codigoEmpresa;
	}

	public void setCodigoEmpresa(String codigoEmpresa) {
		this.codigoEmpresa = codigoEmpresa;
	}

	@Override
	public CrmTipo getCrmTipo() {
		return CrmTipo.CRM_BNEX;
	}

	/**
	 * Overrides the base default of false.
	 */
	@Override
	public boolean isEnviaVendaEncerramento() {
		return true;
	}
	
	/**
	 * Builds a new list on each call holding one field: key celular, data kind telefone, a label
	 * asking for the area code plus the number, and input accepted from the pin pad or the
	 * keyboard. The pergunta flag is left false.
	 */
	@Override
	public List<ConfigCrmCampoCadastroAtualiza> getCadastro(){
		List<ConfigCrmCampoCadastroAtualiza> campos = new ArrayList<ConfigCrmCampoCadastroAtualiza>();
		ConfigCrmCampoCadastroAtualiza telefone = new ConfigCrmCampoCadastroAtualiza();
		telefone.setNome("celular");
		telefone.setTipoDado("telefone");
		telefone.setTexto("DDD + Telefone");		
		telefone.setTiposEntrada("pin_pad,teclado");
		campos.add(telefone);
		
		return campos;
	}

	public String getHostNamePreCadastro() {
		return hostNamePreCadastro;
	}

	public String getTokenPreCadastro() {
		return tokenPreCadastro;
	}

	public String getHostNameConsultaCliente() {
		return hostNameConsultaCliente;
	}
	
	public int getIdClassificacao() {
		return idClassificacao;
	}
}
