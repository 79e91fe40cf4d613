/*
 * Price query request: the CPF from its parent plus the JSON items list of CresceVendaVendaItem,
 * filled through getItens.
 */
package daldanor.integracao.crm.crescevenda;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class CresceVendaVendaConsultaRequest extends CresceVendaConsultarRequest {

	

	@SerializedName("items")
	private List<CresceVendaVendaItem> itens = new ArrayList<>();

	public List<CresceVendaVendaItem> getItens() {
		return itens;
	}

}
