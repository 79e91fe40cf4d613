/*
 * Holds one line of a PedidoInt order: item code, product code, quantity, total value and optional
 * discount and surcharge, with plain getters and setters only.
 */
package daldanor.integracao.vos;

import java.io.Serializable;

// @formatter:off
public class PedidoItemInt implements Serializable {
	private static final long serialVersionUID = 1L;
	private int codigo;
	private String codigoMercadoria;    
	/**
	 * qtde and valorTotal are primitive doubles that default to 0.0, while descontos and
	 * acrescimos are boxed and stay null when unset; nothing here derives valorTotal from qtde.
	 */
	private double qtde;
	private double valorTotal;
	private Double descontos;
	private Double acrescimos;

	public int getCodigo() {
		return codigo;
	}
	public void setCodigo(int codigo) {
		this.codigo = codigo;
	}
	public String getCodigoMercadoria() {
		return codigoMercadoria;
	}
	public void setCodigoMercadoria(String codigoMercadoria) {
		this.codigoMercadoria = codigoMercadoria;
	}
	public double getQtde() {
		return qtde;
	}
	public void setQtde(double qtde) {
		this.qtde = qtde;
	}
	public double getValorTotal() {
		return valorTotal;
	}
	public void setValorTotal(double valorTotal) {
		this.valorTotal = valorTotal;
	}
	public Double getDescontos() {
		return descontos;
	}
	public void setDescontos(Double descontos) {
		this.descontos = descontos;
	}
	public Double getAcrescimos() {
		return acrescimos;
	}
	public void setAcrescimos(Double acrescimos) {
		this.acrescimos = acrescimos;
	}
}
