/*
 * Holds the personalised-promotion reply for one CPF and store: a list of promotions, each listing
 * the products it prices down. BemEstarService fills it from JSON or returns an empty instance, so
 * either list may be null. consultaVenda checks both lists before matching products to sale items.
 */
package daldanor.integracao.crm.bemestar;

import java.util.List;

public class BemEstarPromocaoPersonalizadaConsultaResponse extends BemEstarResponse {

	private long idClienteClube;

	private List<PromocaoPersonalizada> promocaoPersonalizada;

	public long getIdClienteClube() {
		return idClienteClube;
	}

	public void setIdClienteClube(long idClienteClube) {
		this.idClienteClube = idClienteClube;
	}

	public List<PromocaoPersonalizada> getPromocaoPersonalizada() {
		return promocaoPersonalizada;
	}

	public void setPromocaoPersonalizada(List<PromocaoPersonalizada> promocaoPersonalizada) {
		this.promocaoPersonalizada = promocaoPersonalizada;
	}

	public static class PromocaoPersonalizada {
		/**
		 * Appended to the sale item's promotion code by consultaVenda and parsed back with
		 * Integer.parseInt by enviaVenda.
		 */
		private int idPromocaoPersonalizada;
		private String periodoValidadeInicial;
		private String periodoValidadeFinal;
		private List<PromocaoPersonalizadaProduto> promocaoPersonalizadaProduto;

		public int getIdPromocaoPersonalizada() {
			return idPromocaoPersonalizada;
		}

		public void setIdPromocaoPersonalizada(int idPromocaoPersonalizada) {
			this.idPromocaoPersonalizada = idPromocaoPersonalizada;
		}

		public String getPeriodoValidadeInicial() {
			return periodoValidadeInicial;
		}

		public void setPeriodoValidadeInicial(String periodoValidadeInicial) {
			this.periodoValidadeInicial = periodoValidadeInicial;
		}

		public String getPeriodoValidadeFinal() {
			return periodoValidadeFinal;
		}

		public void setPeriodoValidadeFinal(String periodoValidadeFinal) {
			this.periodoValidadeFinal = periodoValidadeFinal;
		}

		public List<PromocaoPersonalizadaProduto> getPromocaoPersonalizadaProduto() {
			return promocaoPersonalizadaProduto;
		}

		public void setPromocaoPersonalizadaProduto(List<PromocaoPersonalizadaProduto> promocaoPersonalizadaProduto) {
			this.promocaoPersonalizadaProduto = promocaoPersonalizadaProduto;
		}

		/**
		 * Matched to a sale item in consultaVenda by comparing codigoBarras with the item EAN as
		 * long values.
		 */
		public static class PromocaoPersonalizadaProduto {
			/**
			 * idProduto and idSubCodigoProduto only feed the key idProduto-EAN-idSubCodigoProduto
			 * written into the sale item's promotion code.
			 */
			private int idProduto;
			/**
			 * Must be all digits, since consultaVenda runs Long.parseLong on it.
			 */
			private String codigoBarras;
			private int idSubCodigoProduto;
			private String unidade;
			/**
			 * Quantity that may still be sold at the promotional price; consultaVenda caps each
			 * item's discounted quantity at what remains of it.
			 */
			private double saldo;
			/**
			 * Promotional unit price: each discounted unit saves the item's net unit price minus
			 * this, e.g. 10.00 - 7.50 = 2.50; a negative difference earns no discount.
			 */
			private double preco4;
			private double valorMinimo;

			public int getIdProduto() {
				return idProduto;
			}

			public void setIdProduto(int idProduto) {
				this.idProduto = idProduto;
			}

			public String getCodigoBarras() {
				return codigoBarras;
			}

			public void setCodigoBarras(String codigoBarras) {
				this.codigoBarras = codigoBarras;
			}

			public String getUnidade() {
				return unidade;
			}

			public void setUnidade(String unidade) {
				this.unidade = unidade;
			}

			public double getSaldo() {
				return saldo;
			}

			public void setSaldo(double saldo) {
				this.saldo = saldo;
			}

			public double getPreco4() {
				return preco4;
			}

			public void setPreco4(double preco4) {
				this.preco4 = preco4;
			}

			public double getValorMinimo() {
				return valorMinimo;
			}

			public void setValorMinimo(double valorMinimo) {
				this.valorMinimo = valorMinimo;
			}

			public int getIdSubCodigoProduto() {
				return idSubCodigoProduto;
			}

			public void setIdSubCodigoProduto(int idSubCodigoProduto) {
				this.idSubCodigoProduto = idSubCodigoProduto;
			}
		}
	}
}
