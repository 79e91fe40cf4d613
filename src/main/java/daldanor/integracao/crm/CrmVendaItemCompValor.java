/*
 * One value adjustment on a sale item: its kind, how it changes the value, a description, the
 * amount and, optionally, the CRM it came from. isDesconto and isAcrescimo compare tipoAlteracao
 * by identity with enum constants. A null tipoAlteracao or NAO_FAZ_NADA therefore makes both of
 * them false.
 */
package daldanor.integracao.crm;

import java.io.Serializable;

/**
 * Adjustment (discount, surcharge or neutral value) applied to a sale item, as told to a CRM. crmTipo is set when the adjustment came from that CRM.
 */
public class CrmVendaItemCompValor implements Serializable {
	private static final long serialVersionUID = 1L;

	private CrmVendaItemTipoCompValorMapper tipo;
	private CrmVendaItemTipoAlteracaoMapper tipoAlteracao;
	private String descricao;
	/**
	 * The amount alone; whether it lowers or raises the item follows from tipoAlteracao.
	 */
	private double valor;
	private CrmTipo crmTipo;

	public CrmVendaItemTipoCompValorMapper getTipo() {
		return tipo;
	}

	public void setTipo(CrmVendaItemTipoCompValorMapper tipo) {
		this.tipo = tipo;
	}

	public CrmVendaItemTipoAlteracaoMapper getTipoAlteracao() {
		return tipoAlteracao;
	}

	public void setTipoAlteracao(CrmVendaItemTipoAlteracaoMapper tipoAlteracao) {
		this.tipoAlteracao = tipoAlteracao;
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	public double getValor() {
		return valor;
	}

	public void setValor(double valor) {
		this.valor = valor;
	}

	public CrmTipo getCrmTipo() {
		return crmTipo;
	}

	public void setCrmTipo(CrmTipo crmTipo) {
		this.crmTipo = crmTipo;
	}


	/**
	 * True only for DESCONTO, never for null.
	 */
	public boolean isDesconto() {
		return tipoAlteracao == CrmVendaItemTipoAlteracaoMapper.DESCONTO;
	}

	public boolean isAcrescimo() {
		return tipoAlteracao == CrmVendaItemTipoAlteracaoMapper.ACRESCIMO;
	}
}
