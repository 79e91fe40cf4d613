/*
 * Form entry nested in a customer record and filled by Gson. "idFormulario" and "idQuestao" feed
 * the codigo fields, and each Questao carries its text, its position in ordem, a type, whether an
 * answer is required, and a lista string.
 */
package daldanor.integracao.crm.vortice;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class VorticeFormulario {
	
	@SerializedName("idFormulario")
	private int codigo;
	
	private String nome;
	
	private List<Questao> questoes;
	
	public String getNome() {
		return nome;
	}
	
	public List<Questao> getQuestoes() {
		return questoes;
	}
	
	public class Questao {
		
		@SerializedName("idQuestao")
		private int codigo;

		private String questao;
		
		private int ordem;
		
		private String tipo;
		
		private boolean exigido;
		
		private String lista;

		public String getQuestao() {
			return questao;
		}

		public int getOrdem() {
			return ordem;
		}

		public String getTipo() {
			return tipo;
		}

		public boolean isExigido() {
			return exigido;
		}

		public String getLista() {
			return lista;
		}
	}

}
