/*
 * Serializable pair of what to print on a receipt and how (QR code or text), fixed at construction
 * since there are no setters.
 */
package daldanor.integracao.crm;

import java.io.Serializable;

public class CrmImpressaoCupom implements Serializable {
	private static final long serialVersionUID = -1203158259931297228L;

	private CrmImpressaoCupomTipo tipo;
	private String valor;

	public CrmImpressaoCupom(CrmImpressaoCupomTipo tipo, String valor) {
		this.tipo = tipo;
		this.valor = valor;
	}

	public CrmImpressaoCupomTipo getTipo() {
		return this.tipo;
	}

	public String getValor() {
		return this.valor;
	}
}
