/*
 * Daily summary upload response: adds to the base fields the JSON errors array, mapped onto
 * CresceVendaVendaResponse's Erro type.
 */
package daldanor.integracao.crm.crescevenda;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class CresceVendaEnvioResumoDiarioResponse extends CresceVendaResponse {
	
	@SerializedName("errors")
	private List<CresceVendaVendaResponse.Resposta.Erro> erros = new ArrayList<>();

	
	public List<CresceVendaVendaResponse.Resposta.Erro> getErros() {
		return erros;
	}
}
