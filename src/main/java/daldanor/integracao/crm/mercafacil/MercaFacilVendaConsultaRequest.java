package daldanor.integracao.crm.mercafacil;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks the CRM for the discounts of a sale: the customer, the sale's COO and its items.
 */
public class MercaFacilVendaConsultaRequest extends MercaFacilClienteRequest {
	private String coo;
	/**
	 * Starts empty, so callers may add directly to getItens(). setItens replaces the list itself.
	 */
	private List<MercaFacilVendaItemConsultaRequest> itens = new ArrayList<>();

	public String getCoo() {
		return coo;
	}

	public void setCoo(String coo) {
		this.coo = coo;
	}

	public List<MercaFacilVendaItemConsultaRequest> getItens() {
		return itens;
	}

	public void setItens(List<MercaFacilVendaItemConsultaRequest> itens) {
		this.itens = itens;
	}

}
