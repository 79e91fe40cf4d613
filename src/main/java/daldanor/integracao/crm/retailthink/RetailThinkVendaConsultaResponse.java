/*
 * Holds the parsed reply to the price query: per-item discounts, a discount on the whole purchase
 * as value and percent, messages for customer and operator, and the vouchers used. Fields left out
 * of the reply stay null or zero.
 */
package daldanor.integracao.crm.retailthink;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class RetailThinkVendaConsultaResponse extends RetailThinkResponse {

	/**
	 * May be null when the reply has no descontosDeProdutos key.
	 */
	@SerializedName("descontosDeProdutos")
	private List<Desconto> descontos;
	private String mensagemCliente;
	private String mensagemOperador;
	@SerializedName("descontoCompraValor")
	private double descontoValor;
	@SerializedName("descontoCompraPercentual")
	private double descontoPerc;
	private String voucherAplicadoCompra;
	@SerializedName("vouchersUtilizados")
	private List<RetailThinkCupomVoucherUtilizado> vouchersUtilizadosItens;

	public List<Desconto> getDescontos() {
		return descontos;
	}

	public double getDescontoValor() {
		return descontoValor;
	}

	public double getDescontoPerc() {
		return descontoPerc;
	}

	public String getVoucherAplicadoCompra() {
		return voucherAplicadoCompra;
	}

	public String getMensagemCliente() {
		return mensagemCliente;
	}

	public String getMensagemOperador() {
		return mensagemOperador;
	}

	public List<RetailThinkCupomVoucherUtilizado> getVouchersUtilizadosItens() {
		// Replaces a missing list with an empty one and stores it, so later calls return that same
		// list.
		if (vouchersUtilizadosItens == null) {
			vouchersUtilizadosItens = new ArrayList<>();
		}
		return vouchersUtilizadosItens;
	}

	/**
	 * Ties a discount to a line by seqItem and codigoAcesso, giving the unit price after discount
	 * and the quantity it covers.
	 */
	public class Desconto {

		@SerializedName("seqItem")
		private int numItem;
		@SerializedName("codigoAcesso")
		private String eanCodigo;
		@SerializedName("precoUnitarioComDesconto")
		private double vrUnitarioComDesconto;
		@SerializedName("quantidadeComDesconto")
		private double qtdeConcedido;

		public int getNumItem() {
			return numItem;
		}

		public String getEanCodigo() {
			return eanCodigo;
		}

		public double getVrUnitarioComDesconto() {
			return vrUnitarioComDesconto;
		}

		public double getQtdeConcedido() {
			return qtdeConcedido;
		}

	}

}
