/*
 * Closed-sale header sent to Propz with its net total, sale-level promotions, items with their own
 * promotions, and tenders. Every list starts empty, so callers can append through the getters;
 * each setter replaces the whole list.
 */
package daldanor.integracao.crm.propz;

import java.util.ArrayList;
import java.util.List;

/**
 * Closed sale sent to Propz with the promotions used.
 */
public class PropzVendaEnvio extends PropzVenda {
	/**
	 * The sale total after discounts, sent next to the inherited gross total.
	 */
	private double valorLiquido;
	private List<PropzVendaPromocao> promocoes = new ArrayList<>();
	private List<PropzVendaItemEnvio> itens = new ArrayList<>();
	private List<PropzVendaFinalizadora> finalizadoras = new ArrayList<>();

	public double getValorLiquido() {
		return valorLiquido;
	}

	public void setValorLiquido(double valorLiquido) {
		this.valorLiquido = valorLiquido;
	}

	public List<PropzVendaPromocao> getPromocoes() {
		return promocoes;
	}

	public void setPromocoes(List<PropzVendaPromocao> promocoes) {
		this.promocoes = promocoes;
	}

	public List<PropzVendaItemEnvio> getItens() {
		return itens;
	}

	public void setItens(List<PropzVendaItemEnvio> itens) {
		this.itens = itens;
	}

	public List<PropzVendaFinalizadora> getFinalizadoras() {
		return finalizadoras;
	}

	public void setFinalizadoras(List<PropzVendaFinalizadora> finalizadoras) {
		this.finalizadoras = finalizadoras;
	}

}
