/*
 * Reply to the price query, whose JSON is
 * {"response":{"discounts":{"products":[...],"subtotal":n}}}; getResposta().getDesconto() reaches
 * the subtotal discount and the per-product list.
 */
package daldanor.integracao.crm.crescevenda;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class CresceVendaVendaConsultaResponse extends CresceVendaResponse {
	
	/**
	 * Error entry with message and code; its own errors key nests further entries of the same
	 * type.
	 */
	public class Erro {
		@SerializedName("message")
		private String mensagem;
		
		@SerializedName("code")
		private int codigoErro;
		
		public String getMensagem() {
			return mensagem;
		}

		public int getCodigoErro() {
			return codigoErro;
		}	
		
		@SerializedName("errors")
		private List<Erro> erros = new ArrayList<>();
		
		public List<Erro> getErros() {
			return erros;
		}

	}
	
	public class Resposta {
		
		@SerializedName("discounts")
		private Desconto desconto = new Desconto();

		
		public Desconto getDesconto() {
			return desconto;
		}
	}
	
	public class Desconto {
		@SerializedName("products")
		private List<Produto> produtos = new ArrayList<>();
		
		/**
		 * Discount on the whole subtotal, separate from the per-product values.
		 */
		@SerializedName("subtotal")
		private double descontoSubTotal;

		
		public List<Produto> getProdutos() {
			return produtos;
		}

		public double getDescontoSubTotal() {
			return descontoSubTotal;
		}

	}
	
	/**
	 * One product line of the quote: code, unit_value and quantity map to codigo, valorUnitario
	 * and qtde.
	 */
	public class Produto	{
		@SerializedName("code")
		private String codigo;
		
		@SerializedName("unit_value")
		private double valorUnitario;
		
		@SerializedName("quantity")
		private double qtde;
		
		/**
		 * discount_value maps to descontoTotal and discount_item to descontoItem; both are read as
		 * doubles, and absent keys leave 0.
		 */
		@SerializedName("discount_value")
		private double descontoTotal;
		
		@SerializedName("discount_item")
		private double descontoItem;
		
		public String getCodigo() {
			return codigo;
		}

		public void setCodigo(final String codigo) {
			this.codigo = codigo;
		}

		public double getValorUnitario() {
			return valorUnitario;
		}

		public void setValorUnitario(final double valorUnitario) {
			this.valorUnitario = valorUnitario;
		}

		public double getQtde() {
			return qtde;
		}

		public void setQtde(final double qtde) {
			this.qtde = qtde;
		}

		public double getDescontoTotal() {
			return descontoTotal;
		}

		public void setDescontoTotal(final double descontoTotal) {
			this.descontoTotal = descontoTotal;
		}

		public double getDescontoItem() {
			return descontoItem;
		}

		public void setDescontoItem(final double descontoItem) {
			this.descontoItem = descontoItem;
		}
	}
	
	/**
	 * Filled from the top-level response key; holds the discounts object.
	 */
	@SerializedName("response")
	private Resposta resposta = new Resposta();
	
	public Resposta getResposta() {
		return resposta;
	}

}
