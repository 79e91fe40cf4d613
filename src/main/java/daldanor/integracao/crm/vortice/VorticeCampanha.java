/*
 * Holds one campaign read from JSON by Gson. The remote "id" key fills codigo, and the other keys
 * match the field names. There are only getters, so an instance gets its values from
 * deserialization alone.
 */
package daldanor.integracao.crm.vortice;

import com.google.gson.annotations.SerializedName;

public class VorticeCampanha {
	
	@SerializedName("id")
	private int codigo;
	
	private String nome;
	
	private String descricao;
	
	private boolean participando;
	
	private String pergunta;
	
	private String respostaCerta;
	
	private String respostaOutra;
	
	private String mensagem;

	public int getCodigo() {
		return codigo;
	}

	public String getNome() {
		return nome;
	}

	public String getDescricao() {
		return descricao;
	}

	public boolean isParticipando() {
		return participando;
	}

	public String getPergunta() {
		return pergunta;
	}

	public String getRespostaCerta() {
		return respostaCerta;
	}

	public String getRespostaOutra() {
		return respostaOutra;
	}

	public String getMensagem() {
		return mensagem;
	}

}
