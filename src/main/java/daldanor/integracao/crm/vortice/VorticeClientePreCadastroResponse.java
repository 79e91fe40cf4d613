/*
 * Reads a pre-registration reply whose "data" object holds a message and a "sucesso" flag.
 * getPreCadastro returns null when "data" is absent, so check for null before reading the flag.
 */
package daldanor.integracao.crm.vortice;

import com.google.gson.annotations.SerializedName;

public class VorticeClientePreCadastroResponse extends VorticeResponse {

	@SerializedName("data")
	private VorticeClientePrecadastro preCadastro;
	
	public VorticeClientePrecadastro getPreCadastro() {
		return preCadastro;
	}
	
	public class VorticeClientePrecadastro {

		private String mensagem;
		
		@SerializedName("sucesso")
		private boolean sucessoCadastro;

		public String getMensagem() {
			return mensagem;
		}

		public boolean isSucessoCadastro() {
			return sucessoCadastro;
		}
		
	}
}
