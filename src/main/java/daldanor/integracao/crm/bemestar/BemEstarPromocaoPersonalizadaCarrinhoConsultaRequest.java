/*
 * Carries a finished sale to the CRM cart endpoint: sale identifiers, dates and one cart line per
 * promotion use. BemEstarService serializes it to JSON as the POST body, and
 * DaldanorIntegracaoCRMBemEstar.enviaVenda fills it from a CrmVenda.
 */
package daldanor.integracao.crm.bemestar;

import java.util.ArrayList;
import java.util.List;

public class BemEstarPromocaoPersonalizadaCarrinhoConsultaRequest extends BemEstarRequest {
	/**
	 * Derived in enviaVenda as (coo * 10) % 1000000, e.g. COO 42 gives 420.
	 */
	private long codigoVenda;
	/**
	 * Filled through zero3, which pads the PDV code with '0' to three characters.
	 */
	private String numeroPdv;
	private int codigoEstabelecimento;
	/**
	 * dataFiscal and dataHoraVenda come from the same sale timestamp, formatted with DateUtils
	 * DATE_UTC_WITHOUT_Z and DATE_TIME_UTC_WITHOUT_TZ respectively.
	 */
	private String dataFiscal;
	private String dataHoraVenda;

	private List<ItemCarrinho> carrinho;

	/**
	 * Starts as an empty list so enviaVenda can add to getCarrinho() without a null check;
	 * setCarrinho replaces that list.
	 */
	public BemEstarPromocaoPersonalizadaCarrinhoConsultaRequest() {
		carrinho = new ArrayList<ItemCarrinho>();
	}

	public long getCodigoVenda() {
		return codigoVenda;
	}

	public void setCodigoVenda(long codigoVenda) {
		this.codigoVenda = codigoVenda;
	}

	public String getNumeroPdv() {
		return numeroPdv;
	}

	public void setNumeroPdv(String numeroPdv) {
		this.numeroPdv = numeroPdv;
	}

	public int getCodigoEstabelecimento() {
		return codigoEstabelecimento;
	}

	public void setCodigoEstabelecimento(int codigoEstabelecimento) {
		this.codigoEstabelecimento = codigoEstabelecimento;
	}

	public String getDataFiscal() {
		return dataFiscal;
	}

	public void setDataFiscal(String dataFiscal) {
		this.dataFiscal = dataFiscal;
	}

	public String getDataHoraVenda() {
		return dataHoraVenda;
	}

	public void setDataHoraVenda(String dataHoraVenda) {
		this.dataHoraVenda = dataHoraVenda;
	}

	public List<ItemCarrinho> getCarrinho() {
		return carrinho;
	}

	public void setCarrinho(List<ItemCarrinho> carrinho) {
		this.carrinho = carrinho;
	}

	/**
	 * One line per promotion/quantity pair in a sale item's promotion code; idProduto and
	 * idSubCodigoProduto come from the code's key, not from the item.
	 */
	public static class ItemCarrinho {
		private int idProduto;
		private String codigoBarras;
		private int idSubCodigoProduto;
		private double quantidadeComprada;
		private int idPromocaoPersonalizada;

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

		public int getIdSubCodigoProduto() {
			return idSubCodigoProduto;
		}

		public void setIdSubCodigoProduto(int idSubCodigoProduto) {
			this.idSubCodigoProduto = idSubCodigoProduto;
		}

		public double getQuantidadeComprada() {
			return quantidadeComprada;
		}

		public void setQuantidadeComprada(double quantidadeComprada) {
			this.quantidadeComprada = quantidadeComprada;
		}

		public int getIdPromocaoPersonalizada() {
			return idPromocaoPersonalizada;
		}

		public void setIdPromocaoPersonalizada(int idPromocaoPersonalizada) {
			this.idPromocaoPersonalizada = idPromocaoPersonalizada;
		}
	}
}
