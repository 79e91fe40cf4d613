package daldanor.integracao.crm.propz;

import java.util.ArrayList;
import java.util.List;

/**
 * Sale item with the promotions applied to it, as sent with the closed sale and as answered by the offer query.
 */
public class PropzVendaItemEnvio extends PropzVendaItem {
	/**
	 * Stays empty when the key is absent, but an explicit JSON null sets it to null.
	 */
	private List<PropzVendaPromocaoItem> promocoes = new ArrayList<>();

	public List<PropzVendaPromocaoItem> getPromocoes() {
		return promocoes;
	}

	public void setPromocoes(List<PropzVendaPromocaoItem> promocoes) {
		this.promocoes = promocoes;
	}

}
