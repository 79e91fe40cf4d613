/*
 * Parsed reply of the price and discount query. On an error reply built by the service, all three
 * parts stay null, so callers should read getErros before touching them.
 */
package daldanor.integracao.crm.mercafacil;

import java.util.List;

/**
 * Discounts the CRM grants to a sale: per item (quantity and total discount), on the subtotal, and
 * the cashback available.
 */
public class MercaFacilVendaConsultaResponse extends MercaFacilResponse {

	private List<Itens> itens;
	private DescontoSubtotal descontoSubTotal;
	private CashbackSubtotal cashbackSubtotal;

	/**
	 * One entry per discounted item, matched back to the sale by codigoMercadoria or ean.
	 * valorDesconto is the total discount for qtde units, not a per-unit amount.
	 */
	public static class Itens {
		private String codigoMercadoria;
		private String ean;
		private double qtde;
		private double valorDesconto;
		private String codigoPomocao;

		public String getCodigoMercadoria() {
			return codigoMercadoria;
		}

		public String getEan() {
			return ean;
		}

		public double getQtde() {
			return qtde;
		}

		public double getValorDesconto() {
			return valorDesconto;
		}

		public String getCodigoPomocao() {
			return codigoPomocao;
		}
	}

	public static class DescontoSubtotal {
		private double valor;
		private String codigoDesconto;

		public double getValor() {
			return valor;
		}

		public String getCodigoDesconto() {
			return codigoDesconto;
		}
	}

	/**
	 * Holds only the cashback amount available to the sale.
	 */
	public static class CashbackSubtotal {
		private double valor;

		public double getValor() {
			return valor;
		}
	}

	public List<Itens> getItens() {
		return itens;
	}

	public DescontoSubtotal getDescontoSubTotal() {
		return descontoSubTotal;
	}

	public CashbackSubtotal getCashbackSubtotal() {
		return cashbackSubtotal;
	}
}
