/*
 * Serializable request carrying only the id of the PDV.
 */
package daldanor.integracao.crm;

import java.io.Serializable;

public class CrmRequest implements Serializable {
	private static final long serialVersionUID = -4735555536548356637L;

	private int pdvId;

	public int getPdvId() {
		return pdvId;
	}

	public void setPdvId(int pdvId) {
		this.pdvId = pdvId;
	}
}
