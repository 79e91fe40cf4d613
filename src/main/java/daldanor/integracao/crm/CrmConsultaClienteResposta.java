/*
 * Carries a CRM's answer about one customer: identity and address fields, the registration status,
 * the price table code and cashback balance to apply, an employee flag, and a request for a
 * registration update together with its field rules. It extends CrmTransacaoBase and adds only
 * plain getters and setters, so nothing is computed here.
 */
package daldanor.integracao.crm;

import daldanor.integracao.crm.configs.ConfigCrmCampoCadastroAtualiza;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Answer of a CRM customer lookup or registration: who the customer is, whether the CRM knows them and what the PDV should apply (price table, cashback balance, fields to update).
 */
public class CrmConsultaClienteResposta extends CrmTransacaoBase {
	private static final long serialVersionUID = 1L;

	private String nome;
	private String rg;
	private Date dataNascimento;
	/**
	 * cadastrado is a CrmTipoCadastro, not a boolean, and may be null.
	 */
	private CrmTipoCadastro cadastrado;
	/**
	 * tabelaPrecoCodigo is a primitive int, so an answer without a price table reads 0;
	 * valorCashBack is a Double, so null stays distinct from 0.0.
	 */
	private int tabelaPrecoCodigo;
	private Double valorCashBack;
	private String logradouro;
	private String numero;
	private String bairro;
	private String municipio;
	private String telefone;
	/**
	 * emails starts as an empty ArrayList, but setEmails can replace it with null.
	 */
	private List<String> emails = new ArrayList<>();
	private boolean clienteColaborador;
	private boolean solicitaAtualizacaoCadastral;
	/**
	 * configCrmCampoCadastroAtualiza has no initial value and stays null until it is set.
	 */
	private List<ConfigCrmCampoCadastroAtualiza> configCrmCampoCadastroAtualiza;

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public String getRg() {
		return rg;
	}

	public void setRg(String rg) {
		this.rg = rg;
	}

	public Date getDataNascimento() {
		return dataNascimento;
	}

	public void setDataNascimento(Date dataNascimento) {
		this.dataNascimento = dataNascimento;
	}

	public CrmTipoCadastro getCadastrado() {
		return cadastrado;
	}

	public void setCadastrado(CrmTipoCadastro cadastrado) {
		this.cadastrado = cadastrado;
	}

	public int getTabelaPrecoCodigo() {
		return tabelaPrecoCodigo;
	}

	public void setTabelaPrecoCodigo(int tabelaPrecoCodigo) {
		this.tabelaPrecoCodigo = tabelaPrecoCodigo;
	}

	public Double getValorCashBack() {
		return valorCashBack;
	}

	public void setValorCashBack(Double valorCashBack) {
		this.valorCashBack = valorCashBack;
	}

	public String getLogradouro() {
		return logradouro;
	}

	public void setLogradouro(String logradouro) {
		this.logradouro = logradouro;
	}

	public String getNumero() {
		return numero;
	}

	public void setNumero(String numero) {
		this.numero = numero;
	}

	public String getBairro() {
		return bairro;
	}

	public void setBairro(String bairro) {
		this.bairro = bairro;
	}

	public String getMunicipio() {
		return municipio;
	}

	public void setMunicipio(String municipio) {
		this.municipio = municipio;
	}

	public String getTelefone() {
		return telefone;
	}

	public void setTelefone(String telefone) {
		this.telefone = telefone;
	}

	public List<String> getEmails() {
		return emails;
	}

	public void setEmails(List<String> emails) {
		this.emails = emails;
	}

	public boolean isClienteColaborador() {
		return clienteColaborador;
	}

	public void setClienteColaborador(boolean clienteColaborador) {
		this.clienteColaborador = clienteColaborador;
	}

	public boolean isSolicitaAtualizacaoCadastral() {
		return solicitaAtualizacaoCadastral;
	}

	public void setSolicitaAtualizacaoCadastral(boolean solicitaAtualizacaoCadastral) {
		this.solicitaAtualizacaoCadastral = solicitaAtualizacaoCadastral;
	}


	public List<ConfigCrmCampoCadastroAtualiza> getConfigCrmCampoCadastroAtualiza() {
		return configCrmCampoCadastroAtualiza;
	}

	public void setConfigCrmCampoCadastroAtualizar(List<ConfigCrmCampoCadastroAtualiza> configCrmCampoCadastroAtualiza) {
		this.configCrmCampoCadastroAtualiza = configCrmCampoCadastroAtualiza;
	}
}
