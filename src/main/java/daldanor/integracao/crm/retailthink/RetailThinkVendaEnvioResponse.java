/*
 * Holds the parsed reply to sending a sale or reversal, whose payload sits under the "data" key: a
 * protocol with the echoed identCupom, messages for customer, operator and receipt, and lists of
 * voucher codes, preferences and draw coupons. getRetorno returns null when that key is missing or
 * when the service fell back to an empty instance after a parse error, so callers check it first.
 */
package daldanor.integracao.crm.retailthink;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class RetailThinkVendaEnvioResponse extends RetailThinkResponse {

	@SerializedName("data")
	private Retorno retorno;

	public Retorno getRetorno() {
		return retorno;
	}

	public class Retorno {

		private Protocolo protocolo;
		private String mensagemCliente;
		private String mensagemOperador;
		@SerializedName("observacao")
		private String mensagemCupom;

		private List<String> vouchers;
		private List<Preferencia> preferencias;
		private List<Sorteio> cuponsSorteio;

		public Retorno() {
			this.vouchers = new ArrayList<>();
			this.preferencias = new ArrayList<>();
			this.cuponsSorteio = new ArrayList<>();
		}

		public String getMensagemCliente() {
			return mensagemCliente;
		}

		public String getMensagemCupom() {
			return mensagemCupom;
		}

		public String getMensagemOperador() {
			return mensagemOperador;
		}

		public Protocolo getProtocolo() {
			return protocolo;
		}

		public List<String> getVouchers() {
			return vouchers;
		}

		public List<Sorteio> getCuponsSorteio() {
			return cuponsSorteio;
		}

		public class Protocolo {

			private String protocolo;
			/**
			 * Carries back the value the request sent as chaveTransacao, so the reply can be
			 * matched to its sale.
			 */
			@SerializedName("identCupom")
			private String chaveTransacao;

			public String getProtocolo() {
				return protocolo;
			}

			public String getChaveTransacao() {
				return chaveTransacao;
			}
		}

		public class Preferencia {

			private String chave;
			private boolean valor;

		}

		/**
		 * One draw coupon as parsed from the reply; only template has a getter here.
		 */
		public class Sorteio {

			private String campanha;
			private String cpfCnpj;
			@SerializedName("dtaGeracao")
			private String dataGeracao;
			@SerializedName("idCampanha")
			private int codigoCampanha;
			@SerializedName("idCupom")
			private int codigoCupom;
			@SerializedName("idResgate")
			private int codigoResgate;
			private String nome;
			private long numero;
			private String telefone;
			private String descricao;
			private String pergunta;
			private String respostaCerta;
			private String respostaOutra;
			private String email;
			private String template;

			public String getTemplate() {
				return template;
			}

		}

	}
}
