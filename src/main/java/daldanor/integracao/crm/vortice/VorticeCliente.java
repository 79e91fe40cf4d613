/*
 * Customer record returned by the customer lookup and filled by Gson, whose @SerializedName keys
 * rename remote fields such as "nomeRazao" and "dtaNascFund". Phones, addresses, e-mails,
 * campaigns, forms and preferences arrive as lists of nested types, and any list absent from the
 * JSON stays null. Only some fields have getters, and the birth or foundation date is the one
 * value converted, from its text form into a Date.
 */
package daldanor.integracao.crm.vortice;

import daldanor.common.utils.DateUtils;
import daldanor.common.utils.StringUtil;

import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.List;

public class VorticeCliente {
	
	@SerializedName("idPessoa")
	private int codigo;
	
	@SerializedName("nomeRazao")
	private String nome;
	
	@SerializedName("cpfCnpj")
	private String cpfCnpj;
	
	private String rgIe;
	
	/**
	 * Kept as the raw text sent by the service; getDataNasciFund turns it into a Date again on
	 * each call.
	 */
	@SerializedName("dtaNascFund")
	private String dataNasciFund;
		
	private String sexo;
	
	private String tratamento;
	
	private String mensagem;
	
	private String mensagemCliente;
	
	@SerializedName("dtaInclusao")
	private String dataInclusao;
	
	private List<Telefone> telefones;
	
	@SerializedName("endereco")
	private List<Endereco> enderecos;
	
	@SerializedName("email")
	private List<Email> emails;
	
	/**
	 * Campaign and form entries reuse the standalone VorticeCampanha and VorticeFormulario types,
	 * which carry their own Gson mappings.
	 */
	private List<VorticeCampanha> campanhas;
	
	private List<VorticeFormulario> formularios;
	
	private List<Preferencia> preferencias;
	
	private AtualizacaoCadastral atualizacaoCadastral;
	
	public String getNome() {
		return nome;
	}
	
	/**
	 * Cuts the text at its first "T" and parses the part before it with the DATE_USA format, so
	 * "1990-05-20T00:00:00" is parsed from "1990-05-20". Null or empty text gives null. Text
	 * without a "T" makes indexOf return -1, and substring then throws
	 * StringIndexOutOfBoundsException.
	 */
	public Date getDataNasciFund() {
		if (StringUtil.nullOrEmpty(dataNasciFund)) return null;
		return DateUtils.parseDate(dataNasciFund.substring(0, dataNasciFund.indexOf("T")), DateUtils.FormatsDate.DATE_USA);
	}
	
	public List<Preferencia> getPreferencias() {
		return preferencias;
	}
	
	public AtualizacaoCadastral getAtualizacaoCadastral() {
		return atualizacaoCadastral;
	}
	
	public List<Email> getEmails() {
		return emails;
	}
	
	public class Preferencia {
		
		private String chave;
		
		private boolean valor;

		public String getChave() {
			return chave;
		}

		public boolean getValor() {
			return valor;
		}

		/**
		 * The key match ignores case, so "CupomDigital" and "CUPOMDIGITAL" both count; a
		 * preference whose chave is null throws NullPointerException here.
		 */
		public boolean isCupomDigital() {
			return chave.equalsIgnoreCase("cupomdigital");
		}
		
	}
	
	public class AtualizacaoCadastral {
		
		private String atributo;
		private String tipo;
		private String validar;
		private String mensagem;
		
		public String getAtributo() {
			return atributo;
		}
		public String getTipo() {
			return tipo;
		}
		public String getValidar() {
			return validar;
		}
		public String getMensagem() {
			return mensagem;
		}
		
	}

	public class Telefone {
		
		@SerializedName("idTelefone")
		private int codigo;
		
		private double ddd;
		
		private double numero;
		
		private boolean preferencial;
		
		public double getDdd() {
			return ddd;
		}
		
		public double getNumero() {
			return numero;
		}
		
		public boolean isPreferencial() {
			return preferencial;
		}
		
	}
	
	public class Endereco {
		
		@SerializedName("idEndereco")
		private int codigo;
		
		private String logradouro;
		
		@SerializedName("logradouroNro")
		private String numero;
		
		@SerializedName("logradouroCMPL")
		private String complemento;
		
		private String bairro;
		
		private int cep;
		
		private String cidade;
		
		@SerializedName("uf")
		private String estado;
		
		private String pais;
		
		private String tipo;

		public String getLogradouro() {
			return logradouro;
		}

		public String getNumero() {
			return numero;
		}

		public String getComplemento() {
			return complemento;
		}

		public String getBairro() {
			return bairro;
		}

		public int getCep() {
			return cep;
		}

		public String getCidade() {
			return cidade;
		}

		public String getEstado() {
			return estado;
		}

		public String getPais() {
			return pais;
		}

		public String getTipo() {
			return tipo;
		}
		
	}

	public class Email {
		
		@SerializedName("idEmailUrl")
		private int codigo;
		
		private String tipo;
		
		@SerializedName("emailUrl")
		private String email;
		
		public String getEmail() {
			return email;
		}
	}

}
