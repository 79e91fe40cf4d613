/*
 * One tender of a sale as sent to a CRM: code, type, net value and change, acquirer and brand
 * data, installments, NSU, BIN and a flag. The Aberto enviaVenda turns each tender into one
 * payment entry. It maps tipo to a payment kind, reports valorLiquido minus valorTroco, and copies
 * bin, nsu and codigoOperadora.
 */
package daldanor.integracao.crm;

import java.io.Serializable;

/**
 * Tender of a sale as seen by a CRM.
 */
public class CrmVendaFinaliz implements Serializable {
	private static final long serialVersionUID = 1L;

	private int codigo;
	/**
	 * A null tipo becomes OUTRO in the Aberto meioPagto, as does any type other than cash, credit,
	 * debit or digital wallet.
	 */
	private CrmFinalizTipo tipo;
	/**
	 * The amount reported to CRM Aberto is this value minus valorTroco, so a cash tender of 100.00
	 * with 20.00 change reports 80.00.
	 */
	private double valorLiquido;
	private double valorTroco;
	private String operadora;
	/**
	 * The code, not the name in operadora, is what CRM Aberto receives as the acquirer.
	 */
	private String codigoOperadora;
	private String bandeira;
	private String codigoBandeira;
	private int totalParcelas;
	/**
	 * NSU and BIN are copied unchanged into the Aberto confirmation; null stays null.
	 */
	private String nsu;
	private String bin;
	private boolean desconsideraDadosCrm;

	public int getCodigo() {
		return codigo;
	}

	public void setCodigo(int codigo) {
		this.codigo = codigo;
	}

	public CrmFinalizTipo getTipo() {
		return tipo;
	}

	public void setTipo(CrmFinalizTipo tipo) {
		this.tipo = tipo;
	}

	public double getValorLiquido() {
		return valorLiquido;
	}

	public void setValorLiquido(double valorLiquido) {
		this.valorLiquido = valorLiquido;
	}

	public double getValorTroco() {
		return valorTroco;
	}

	public void setValorTroco(double valorTroco) {
		this.valorTroco = valorTroco;
	}

	public String getOperadora() {
		return operadora;
	}

	public void setOperadora(String operadora) {
		this.operadora = operadora;
	}

	public String getCodigoOperadora() {
		return codigoOperadora;
	}

	public void setCodigoOperadora(String codigoOperadora) {
		this.codigoOperadora = codigoOperadora;
	}

	public String getBandeira() {
		return bandeira;
	}

	public void setBandeira(String bandeira) {
		this.bandeira = bandeira;
	}

	public String getCodigoBandeira() {
		return codigoBandeira;
	}

	public void setCodigoBandeira(String codigoBandeira) {
		this.codigoBandeira = codigoBandeira;
	}

	public int getTotalParcelas() {
		return totalParcelas;
	}

	public void setTotalParcelas(int totalParcelas) {
		this.totalParcelas = totalParcelas;
	}

	public String getNsu() {
		return nsu;
	}

	public void setNsu(String nsu) {
		this.nsu = nsu;
	}

	public String getBin() {
		return bin;
	}

	public void setBin(String bin) {
		this.bin = bin;
	}

	public boolean isDesconsideraDadosCrm() {
		return desconsideraDadosCrm;
	}

	public void setDesconsideraDadosCrm(boolean desconsideraDadosCrm) {
		this.desconsideraDadosCrm = desconsideraDadosCrm;
	}

}
