/*
 * Reply to sale upload and cancellation: the response key holds a numeric code and an errors list
 * of message and code pairs.
 */
package daldanor.integracao.crm.crescevenda;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class CresceVendaVendaResponse extends CresceVendaResponse {
	
	public class Resposta {
		
		@SerializedName("code")
		private int codigoResposta;

		public class Erro {
			@SerializedName("message")
			private String mensagem;
			
			@SerializedName("code")
			private int codigoErro;
			
			public String getMensagem() {
				return mensagem;
			}

			public int getCodigoErro() {
				return codigoErro;
			}	
		}
		
		public int getCodigoResposta() {
			return codigoResposta;
		}
		
		@SerializedName("errors")
		private List<Erro> erros = new ArrayList<>();
		
		public List<Erro> getErros() {
			return erros;
		}
		
	}
	
	/**
	 * No initializer, so getResposta returns null when the reply lacks the response key.
	 */
	@SerializedName("response")
	private Resposta resposta;

	public Resposta getResposta() {
		return resposta;
	}
}
