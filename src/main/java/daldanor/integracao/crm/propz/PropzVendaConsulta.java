/*
 * Offer-query sale header plus its item list. The list starts empty so items can be appended
 * through getItens, while setItens replaces it entirely.
 */
package daldanor.integracao.crm.propz;

import java.util.ArrayList;
import java.util.List;

/**
 * Sale sent to the offer query.
 */
public class PropzVendaConsulta extends PropzVenda {
	private List<PropzVendaItem> itens = new ArrayList<>();

	public List<PropzVendaItem> getItens() {
		return itens;
	}

	public void setItens(List<PropzVendaItem> itens) {
		this.itens = itens;
	}

}
