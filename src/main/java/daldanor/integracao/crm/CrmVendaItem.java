/*
 * One sale line for a CRM: position, internal code and EAN, description, promotion code, quantity,
 * gross, net and discount totals, unit values, unit symbol and the list of adjustments applied to
 * the item. The Aberto consultaVenda sends each item identified by its EAN, with its description,
 * qtde and valorUnitarioLiquido. It reads no other item field.
 */
package daldanor.integracao.crm;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Sale item as seen by a CRM: codes, quantity in base units, gross/net values and the adjustments applied to it.
 */
public class CrmVendaItem implements Serializable {
	private static final long serialVersionUID = 1L;

	private int index;
	private String codigo;
	/**
	 * CRM Aberto receives this field, not codigo, as the product code, tagged with the EAN code
	 * type.
	 */
	private String ean;
	private String descricaoMercadoria;
	private String codigoPromocao;
	/**
	 * A double, so fractional quantities such as 1.5 pass through unchanged.
	 */
	private double qtde;
	private double valorBruto;
	private double valorLiquido;
	/**
	 * Total-level amounts are kept next to unit-level ones; this class does not recompute one from
	 * the other.
	 */
	private double valorDesconto;
	private double valorUnitarioBruto;
	/**
	 * This unit value, not valorUnitarioBruto, is the price CRM Aberto uses to compute benefits.
	 */
	private double valorUnitarioLiquido;
	private String siglaUnidadeMedida;
	/**
	 * Starts empty; setCompValor keeps the reference it is given.
	 */
	private List<CrmVendaItemCompValor> compValor = new ArrayList<>();

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public String getCodigo() {
		return codigo;
	}

	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}

	public String getEan() {
		return ean;
	}

	public void setEan(String ean) {
		this.ean = ean;
	}

	public String getDescricaoMercadoria() {
		return descricaoMercadoria;
	}

	public void setDescricaoMercadoria(String descricaoMercadoria) {
		this.descricaoMercadoria = descricaoMercadoria;
	}

	public String getCodigoPromocao() {
		return codigoPromocao;
	}

	public void setCodigoPromocao(String codigoPromocao) {
		this.codigoPromocao = codigoPromocao;
	}

	public double getQtde() {
		return qtde;
	}

	public void setQtde(double qtde) {
		this.qtde = qtde;
	}

	public double getValorBruto() {
		return valorBruto;
	}

	public void setValorBruto(double valorBruto) {
		this.valorBruto = valorBruto;
	}

	public double getValorLiquido() {
		return valorLiquido;
	}

	public void setValorLiquido(double valorLiquido) {
		this.valorLiquido = valorLiquido;
	}

	public double getValorDesconto() {
		return valorDesconto;
	}

	public void setValorDesconto(double valorDesconto) {
		this.valorDesconto = valorDesconto;
	}

	public double getValorUnitarioBruto() {
		return valorUnitarioBruto;
	}

	public void setValorUnitarioBruto(double valorUnitarioBruto) {
		this.valorUnitarioBruto = valorUnitarioBruto;
	}

	public double getValorUnitarioLiquido() {
		return valorUnitarioLiquido;
	}

	public void setValorUnitarioLiquido(double valorUnitarioLiquido) {
		this.valorUnitarioLiquido = valorUnitarioLiquido;
	}

	public String getSiglaUnidadeMedida() {
		return siglaUnidadeMedida;
	}

	public void setSiglaUnidadeMedida(String siglaUnidadeMedida) {
		this.siglaUnidadeMedida = siglaUnidadeMedida;
	}

	public List<CrmVendaItemCompValor> getCompValor() {
		return compValor;
	}

	public void setCompValor(List<CrmVendaItemCompValor> compValor) {
		this.compValor = compValor;
	}

}
