/*
 * Request body that creates one or more events for a source system. Gson writes sistemaOrigem
 * under "origem" and the list under "eventos". The list starts empty, so callers can add entries
 * through getEventos without a null check. Evento is a non-static inner class, so each entry is
 * built from a request instance, as request.new Evento().
 */
package daldanor.integracao.crm.vortice;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class VorticeCriarEventoRequest extends VorticeRequest {
	
	@SerializedName("origem")
	private String sistemaOrigem;

	private List<Evento> eventos;
	
	public VorticeCriarEventoRequest() {
		this.eventos = new ArrayList<>();
	}

	/**
	 * Each Evento is renamed on the wire: identificadorUnicoTransacao goes out as "link",
	 * quantidadeValeTransacionado as the integer "valor", dataTransacao as "dtaEvento", codigoLoja
	 * as "identEmpresa" and nomeEvento as "evento".
	 */
	public class Evento {
		
		private String cpf;
		
		@SerializedName("link")
		private String identificadorUnicoTransacao;
		
		@SerializedName("valor")
		private int quantidadeValeTransacionado;
		
		/**
		 * Sent exactly as given; no date formatting happens in this class.
		 */
		@SerializedName("dtaEvento")
		private String dataTransacao;
		
		@SerializedName("identEmpresa")
		private String codigoLoja;
		
		private String descricao;
		
		@SerializedName("evento")
		private String nomeEvento;

		public String getCpf() {
			return cpf;
		}

		public void setCpf(String cpf) {
			this.cpf = cpf;
		}

		public String getIdentificadorUnicoTransacao() {
			return identificadorUnicoTransacao;
		}

		public void setIdentificadorUnicoTransacao(String identificadorUnicoTransacao) {
			this.identificadorUnicoTransacao = identificadorUnicoTransacao;
		}

		public int getQuantidadeValeTransacionado() {
			return quantidadeValeTransacionado;
		}

		public void setQuantidadeValeTransacionado(int quantidadeValeTransacionado) {
			this.quantidadeValeTransacionado = quantidadeValeTransacionado;
		}

		public String getDataTransacao() {
			return dataTransacao;
		}

		public void setDataTransacao(String dataTransacao) {
			this.dataTransacao = dataTransacao;
		}

		public String getCodigoLoja() {
			return codigoLoja;
		}

		public void setCodigoLoja(String codigoLoja) {
			this.codigoLoja = codigoLoja;
		}

		public String getDescricao() {
			return descricao;
		}

		public void setDescricao(String descricao) {
			this.descricao = descricao;
		}

		public String getNomeEvento() {
			return nomeEvento;
		}

		public void setNomeEvento(String nomeEvento) {
			this.nomeEvento = nomeEvento;
		}
	}

	public String getSistemaOrigem() {
		return sistemaOrigem;
	}

	public void setSistemaOrigem(String sistemaOrigem) {
		this.sistemaOrigem = sistemaOrigem;
	}

	public List<Evento> getEventos() {
		return eventos;
	}

	/**
	 * Replaces the list made by the constructor, so entries added earlier through getEventos are
	 * no longer part of the request.
	 */
	public void setEventos(List<Evento> eventos) {
		this.eventos = eventos;
	}

	
}
