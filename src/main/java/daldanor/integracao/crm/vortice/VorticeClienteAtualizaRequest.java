package daldanor.integracao.crm.vortice;

/**
 * Update of one customer attribute (name and new value).
 */
public class VorticeClienteAtualizaRequest {
	/**
	 * Attribute name as the CRM knows it; the new value always travels as text, whatever the
	 * attribute's type.
	 */
	private String atributo;
	private String valor;

	public String getAtributo() {
		return atributo;
	}

	public void setAtributo(String atributo) {
		this.atributo = atributo;
	}

	public String getValor() {
		return valor;
	}

	public void setValor(String valor) {
		this.valor = valor;
	}

}
