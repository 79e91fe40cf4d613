/*
 * Builds the JSON body for sending a sale or its reversal: an outer object with origem and a
 * cupom. The cupom holds the receipt header, its items with their discount breakdowns, payment
 * forms, form answers and vouchers used. Being a RetailThinkRequest, it goes through the service
 * overload that serializes it, and RetailThinkService.enviaEstornaVenda posts it to /compra. The
 * nested classes are inner, not static, so they are created from an instance of the enclosing
 * object, and their lists start empty for callers to fill through the getters.
 */
package daldanor.integracao.crm.retailthink;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class RetailThinkVendaEnvioRequest extends RetailThinkRequest {

	private String origem;
	/**
	 * Sent under the key "cupom"; left null unless setCupom is called.
	 */
	private VorticeCupom cupom;

	public void setOrigem(String origem) {
		this.origem = origem;
	}

	public void setCupom(VorticeCupom cupom) {
		this.cupom = cupom;
	}

	/**
	 * As an inner class it is built as request.new VorticeCupom() and holds a reference to that
	 * request.
	 */
	public class VorticeCupom {

		@SerializedName("identEmpresa")
		private String codigoEmpresa;
		private String tag; // NUMERO SERIE DE ECF
		@SerializedName("nroPDV")
		private int codigoPdv; // numero do ECF
		@SerializedName("nroCupom")
		private int coo;
		@SerializedName("dtaCupom")
		private String dataHora;
		private String cpfCnpj;
		@SerializedName("nroNf")
		private int numeroNF;
		@SerializedName("serieNf")
		private int serieNf;
		@SerializedName("obs")
		private String observacao;
		private int numeroCelular;
		/**
		 * Written as identCupom; the send response's Protocolo reads that key back into its own
		 * chaveTransacao.
		 */
		@SerializedName("identCupom")
		private String chaveTransacao;
		private String operacao; // venda ou estorno
		@SerializedName("operador")
		private String nomeOperador; // NOME DO OPERADOR
		@SerializedName("codInternoOperador")
		private int codigoOperador; // Código INTERNO DO OPERADOR
		@SerializedName("tipoDoc")
		private String tipoEmissao;
		private String dataRegistro;
		private double outrosAcrescimos;
		private double outrosDescontos;
		private double troco;
		@SerializedName("tributosAprox")
		private double valorAproxTributos;
		@SerializedName("nroExtrato")
		private String extratoSat; // NUMERO DO EXTRATO SAT
		@SerializedName("nroSat")
		private String numeroSat; // NUMERO DO SAT
		@SerializedName("nroChave")
		private String chaveAcesso; // CHAVE DE ACESSO
		/**
		 * Sent as a JSON boolean, false unless set.
		 */
		private boolean cupomDigital;
		@SerializedName("cupomItem")
		private List<VorticeCupomItem> itens;
		private List<VorticeCupomFormulario> formularios;
		/**
		 * Exposed through getFinalizadoras and written as formasPagamento.
		 */
		@SerializedName("formasPagamento")
		private List<VorticeCupomFormaPagtos> meioPagtos;
		/**
		 * Shares its element type with the list in RetailThinkVendaConsultaResponse, so entries
		 * from a price query can be added here without conversion.
		 */
		private List<RetailThinkCupomVoucherUtilizado> vouchersUtilizados;

		public VorticeCupom() {
			this.itens = new ArrayList<>();
			this.formularios = new ArrayList<>();
			this.meioPagtos = new ArrayList<>();
			this.vouchersUtilizados = new ArrayList<>();
		}

		public void setChaveTransacao(String chaveTransacao) {
			this.chaveTransacao = chaveTransacao;
		}

		public void setCodigoEmpresa(String codigoEmpresa) {
			this.codigoEmpresa = codigoEmpresa;
		}

		public void setSerieNf(int serieNf) {
			this.serieNf = serieNf;
		}

		public void setCpfCnpj(String cpfCnpj) {
			this.cpfCnpj = cpfCnpj;
		}

		public String getDataHora() {
			return dataHora;
		}

		public void setDataHora(String dataHora) {
			this.dataHora = dataHora;
		}

		public void setNumeroNF(int numeroNF) {
			this.numeroNF = numeroNF;
		}

		public void setCoo(int coo) {
			this.coo = coo;
		}

		public void setTipoEmissao(String tipoEmissao) {
			this.tipoEmissao = tipoEmissao;
		}

		public void setCodigoPdv(int codigoPdv) {
			this.codigoPdv = codigoPdv;
		}

		public void setOperacao(String operacao) {
			this.operacao = operacao;
		}

		public void setCodigoOperador(int codigoOperador) {
			this.codigoOperador = codigoOperador;
		}

		public void setNomeOperador(String nomeOperador) {
			this.nomeOperador = nomeOperador;
		}

		public void setChaveAcesso(String chaveAcesso) {
			this.chaveAcesso = chaveAcesso;
		}

		public void setCupomDigital(boolean cupomDigital) {
			this.cupomDigital = cupomDigital;
		}

		public void setNumeroSat(String numeroSat) {
			this.numeroSat = numeroSat;
		}

		public void setTroco(double troco) {
			this.troco = troco;
		}

		public void setExtratoSat(String extratoSat) {
			this.extratoSat = extratoSat;
		}

		public void setDataRegistro(String dataRegistro) {
			this.dataRegistro = dataRegistro;
		}

		public void setOutrosDescontos(double outrosDescontos) {
			this.outrosDescontos = outrosDescontos;
		}

		public void setOutrosAcrescimos(double outrosAcrescimos) {
			this.outrosAcrescimos = outrosAcrescimos;
		}

		public void setValorAproxTributos(double valorAproxTributos) {
			this.valorAproxTributos = valorAproxTributos;
		}

		/**
		 * Returns the live list; items added to it are the ones serialized.
		 */
		public List<VorticeCupomItem> getItens() {
			return itens;
		}

		public List<VorticeCupomFormaPagtos> getFinalizadoras() {
			return meioPagtos;
		}

		public List<RetailThinkCupomVoucherUtilizado> getVouchersUtilizados() {
			return vouchersUtilizados;
		}

	}

	/**
	 * One receipt line. Nothing here computes valorLiquido; by its field comment, a line with
	 * valorUnitario 10.00, qtde 2 and valorDesconto 3.00 would carry valorLiquido 17.00.
	 */
	public class VorticeCupomItem {

		@SerializedName("codProduto")
		private int codigo;
		@SerializedName("codigoAcesso")
		private String ean;
		@SerializedName("nomeProduto")
		private String descricao;
		@SerializedName("vlrCusto")
		private double valorCusto; // PREÇO DE CUSTO
		@SerializedName("vlrUnitario")
		private double valorUnitario; // VALOR BRUTO
		@SerializedName("qtd")
		private double qtde;
		@SerializedName("vlrDesconto")
		private double valorDesconto;
		@SerializedName("vlrTotal")
		private double valorLiquido; // VALOR LIQUIDO (VLR TOTAL BRUTO - DESCONTOS OU + ACRESCIMOS)
		/**
		 * Breakdown of the line's discounts, each with a type label and a value, filled through
		 * getDescontos.
		 */
		private List<VorticeCupomItemDesconto> descontos;

		public VorticeCupomItem() {
			this.descontos = new ArrayList<>();
		}

		public void setEan(String ean) {
			this.ean = ean;
		}

		public void setDescricao(String descricao) {
			this.descricao = descricao;
		}

		public void setValorCusto(double valorCusto) {
			this.valorCusto = valorCusto;
		}

		public void setValorUnitario(double valorUnitario) {
			this.valorUnitario = valorUnitario;
		}

		public void setQtde(double qtde) {
			this.qtde = qtde;
		}

		public double getValorDesconto() {
			return valorDesconto;
		}

		public void setValorDesconto(double valorDesconto) {
			this.valorDesconto = valorDesconto;
		}

		public void setValorLiquido(double valorLiquido) {
			this.valorLiquido = valorLiquido;
		}

		public List<VorticeCupomItemDesconto> getDescontos() {
			return descontos;
		}

	}

	/**
	 * Its descricao is written under the key "tipo".
	 */
	public class VorticeCupomItemDesconto {

		@SerializedName("tipo")
		private String descricao;
		private double valor;

		public void setDescricao(String descricao) {
			this.descricao = descricao;
		}

		public void setValor(double valor) {
			this.valor = valor;
		}

	}

	/**
	 * A form answered during the sale, written as idFormulario with its list of answers.
	 */
	public class VorticeCupomFormulario {

		@SerializedName("idFormulario")
		private int codigo;
		private List<Resposta> respostas;

		public VorticeCupomFormulario() {
			this.respostas = new ArrayList<>();
		}

		/**
		 * Inner class of the form, so each answer is created from a VorticeCupomFormulario
		 * instance.
		 */
		public class Resposta {

			@SerializedName("idQuestao")
			private int codigo;
			private String resposta;

		}
	}

	/**
	 * One payment form: description, amount and internal code, written as formaPagamento, valor
	 * and codigoInterno.
	 */
	public class VorticeCupomFormaPagtos {

		@SerializedName("formaPagamento")
		private String descricao;
		private double valor;
		@SerializedName("codigoInterno")
		private int codigo;

		public void setCodigo(int codigo) {
			this.codigo = codigo;
		}

		public void setDescricao(String descricao) {
			this.descricao = descricao;
		}

		public void setValor(double valor) {
			this.valor = valor;
		}

	}
}
