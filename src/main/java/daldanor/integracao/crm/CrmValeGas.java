/*
 * Serializable record of one vale-gás event for a CRM: customer document, store and POS codes,
 * transaction time and the CRM it targets, all held in plain getter and setter fields.
 */
package daldanor.integracao.crm;

import java.io.Serializable;
import java.util.Date;

/**
 * Vale-gás loyalty event sent to a CRM.
 */
public class CrmValeGas implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Stored exactly as given; this class neither validates nor formats it.
	 */
	private String cpfCnpj;
	private int codigoLoja;
	private int codigoPdv;
	private Date dataTransacao;
	/**
	 * Null until set.
	 */
	private CrmTipo tipoCRM;

	public String getCpfCnpj() {
		return cpfCnpj;
	}

	public void setCpfCnpj(String cpfCnpj) {
		this.cpfCnpj = cpfCnpj;
	}

	public int getCodigoLoja() {
		return codigoLoja;
	}

	public void setCodigoLoja(int codigoLoja) {
		this.codigoLoja = codigoLoja;
	}

	public int getCodigoPdv() {
		return codigoPdv;
	}

	public void setCodigoPdv(int codigoPdv) {
		this.codigoPdv = codigoPdv;
	}

	public Date getDataTransacao() {
		return dataTransacao;
	}

	public void setDataTransacao(Date dataTransacao) {
		this.dataTransacao = dataTransacao;
	}

	public CrmTipo getTipoCRM() {
		return tipoCRM;
	}

	public void setTipoCRM(CrmTipo tipoCRM) {
		this.tipoCRM = tipoCRM;
	}

}
