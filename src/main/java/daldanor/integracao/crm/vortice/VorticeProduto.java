/*
 * Product line sent to the service. Gson serializes it under the keys "seqItem", "codigoAcesso",
 * "quantidade", "precoUnitario" and "promocional". The discount list starts empty, so callers add
 * Desconto entries through getDescontos. Desconto is a non-static inner class, so it is created
 * from a product instance, as produto.new Desconto().
 */
package daldanor.integracao.crm.vortice;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class VorticeProduto {

	@SerializedName("seqItem")
	private int numItem;

	@SerializedName("codigoAcesso")
	private String eanCodigo;
	
	@SerializedName("quantidade")
	private double qtde;
	
	@SerializedName("precoUnitario")
	private double valorUnitario;
	
	@SerializedName("promocional")
	private boolean promocao;
	
	private List<Desconto> descontos;
	
	public VorticeProduto() {
		this.descontos = new ArrayList<>();
	}

	public void setNumItem(int numItem) {
		this.numItem = numItem;
	}
	
	public int getNumItem() {
		return numItem;
	}

	public void setEanCodigo(String eanCodigo) {
		this.eanCodigo = eanCodigo;
	}

	public void setQtde(double qtde) {
		this.qtde = qtde;
	}

	public void setValorUnitario(double valorUnitario) {
		this.valorUnitario = valorUnitario;
	}

	public void setPromocao(boolean promocao) {
		this.promocao = promocao;
	}
	
	public List<Desconto> getDescontos() {
		return descontos;
	}
	
	/**
	 * Each discount is sent with its tipo text and its valor amount under their own names.
	 */
	public class Desconto {
		
		private String tipo;
		
		private double valor;
		
		public String getTipo() {
			return tipo;
		}
		
		public void setTipo(String tipo) {
			this.tipo = tipo;
		}

		public double getValor() {
			return valor;
		}

		public void setValor(double valor) {
			this.valor = valor;
		}
	}	
}
