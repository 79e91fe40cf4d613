/*
 * Sale upload request. It extends the CPF request with payment (coupon, total, paymethods, date),
 * discounts ({code, quantity} entries), items (base item fields plus total_value) and
 * identification (pdv, operator). Lists and nested objects are filled through their getters; the
 * nested types are non-static inner classes, so new instances come from an existing request, e.g.
 * request.new MeioPagamento().
 */
package daldanor.integracao.crm.crescevenda;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class CresceVendaVendaEnviarRequest extends CresceVendaConsultarRequest {

	/**
	 * Payment kinds numbered 1 to 8 in declaration order, each with a description; getCodigo gives
	 * the number.
	 */
	public enum TipoPagamento {
		DINHEIRO(1, "Dinheiro"), DEBITO(2, "Cartão de débito"),
		CREDITO(3, "Cartão de crédito"), CHEQUE(4, "Cheque"),
		REFEICAO(5, "Vale refeição (ou qualquer outro tipo de vale)"), PIX(6, "PIX"),
		CARTEIRA_DIGITAL(7, "Carteira digital (PicPay, Iti Itaú, AME Digital, Bitz, Mercado Pago, PagBank, entre outra"),
		OUTROS(8, "Outros (qualquer outro tipo não contemplado acima)");

		private int codigo;
		private String descricao;

		TipoPagamento(final int codigo, final String descricao) {
			this.codigo = codigo;
			this.descricao = descricao;
		}

		public int getCodigo() {
			return codigo;
		}

		public String getDescricao() {
			return descricao;
		}
	}


	public class ItemEnviar extends CresceVendaVendaItem {

		/**
		 * Sent as total_value alongside the fields inherited from CresceVendaVendaItem.
		 */
		@SerializedName("total_value")
		private double valorLiquido;

		public double getValorLiquido() {
			return valorLiquido;
		}

		public void setValorLiquido(final double valorLiquido) {
			this.valorLiquido = valorLiquido;
		}
	}

	public class Cupom {
		
		@SerializedName("coupon")
		private String cupom;
		
		@SerializedName("total")
		private double valorLiquido;
		
		/**
		 * Unlike the other lists this one starts null, so getMeiosPagamento returns null until
		 * setMeiosPagamento is called.
		 */
		@SerializedName("paymethods")
		private List<MeioPagamento> meiosPagamento;
		
		/**
		 * date is a plain string; its format is left to the caller.
		 */
		@SerializedName("date")
		private String dataHora;
		
		public String getCupom() {
			return cupom;
		}

		public void setCupom(final String cupom) {
			this.cupom = cupom;
		}
		
		public void setValorLiquido(final double valorLiquido) {
			this.valorLiquido = valorLiquido;
		}

		public String getDataHora() {
			return dataHora;
		}

		public void setDataHora(final String dataHora) {
			this.dataHora = dataHora;
		}

		public List<MeioPagamento> getMeiosPagamento() {
			return meiosPagamento;
		}

		public void setMeiosPagamento(final List<MeioPagamento> meiosPagamento) {
			this.meiosPagamento = meiosPagamento;
		}
		
	}

	/**
	 * Created with the request and never reassigned here, so getCupom returns an object ready to
	 * fill.
	 */
	@SerializedName("payment")
	private Cupom cupom = new Cupom();

	public Cupom getCupom() {
		return cupom;
	}

	/**
	 * Discount line sent under discounts: a product code and a quantity, held as a double so
	 * fractional quantities fit.
	 */
	public class DescontoItem

	{

		@SerializedName("code")
		private String codigo;

		@SerializedName("quantity")
		private double qtde;


		public void setCodigo(final String codigo) {
			this.codigo = codigo;
		}

		public String getCodigo() {
			return codigo;
		}

		public void setQtde(final double qtde) {
			this.qtde = qtde;
		}

		public double getQtde() {
			return qtde;
		}

	}

	
	@SerializedName("discounts")
	private List<DescontoItem> descontos = new ArrayList<>();

	public List<DescontoItem> getDescontos() {
		return descontos;
	}



	/**
	 * items holds ItemEnviar rather than the base item type, so each entry also carries
	 * total_value.
	 */
	@SerializedName("items")
	private List<ItemEnviar> itens = new ArrayList<>();

	public List<ItemEnviar> getItens() {
		return itens;
	}


	/**
	 * pdv and operator codes, both sent as strings.
	 */
	public class Identificaco {

		@SerializedName("pdv")
		private String codigoPdv;

		@SerializedName("operator")
		private String codigoOperador;

		public String getCodigoPdv() {
			return codigoPdv;
		}

		public void setCodigoPdv(final String codigoPdv) {
			this.codigoPdv = codigoPdv;
		}

		public String getCodigoOperador() {
			return codigoOperador;
		}

		public void setCodigoOperador(final String codigoOperador) {
			this.codigoOperador = codigoOperador;
		}
	}
	@SerializedName("identification")
	private Identificaco identificaco = new Identificaco();

	
	public Identificaco getIdentificaco() {
		return identificaco;
	}



	/**
	 * One payment entry: paymethod as an int, value as a double, splits as an int and bin as a
	 * string.
	 */
	public class MeioPagamento	{
		
		@SerializedName("paymethod")
		private int finalizadoraTipo;
		
		@SerializedName("value")
		private double valor;
		
		@SerializedName("splits")
		private int parcelas;
		
		@SerializedName("bin")
		private String binCartao;

		public int getFinalizadoraTipo() {
			return finalizadoraTipo;
		}

		public void setFinalizadoraTipo(final int finalizadoraTipo) {
			this.finalizadoraTipo = finalizadoraTipo;
		}

		public double getValor() {
			return valor;
		}

		public void setValor(final double valor) {
			this.valor = valor;
		}

		public int getParcelas() {
			return parcelas;
		}

		public void setParcelas(final int parcelas) {
			this.parcelas = parcelas;
		}

		public String getBinCartao() {
			return binCartao;
		}

		public void setBinCartao(final String binCartao) {
			this.binCartao = binCartao;
		}
		
		
	}

}
