package daldanor.integracao.crm.propz;

/**
 * Where the request comes from: store, PDV and operator codes.
 */
public class PropzTicket {
	private String loja;
	private String pdv;
	private String operador;

	/**
	 * Values are fixed at construction, since there are no setters. Gson writes them as loja, pdv
	 * and operador.
	 */
	public PropzTicket(String loja, String pdv, String operador) {
		this.loja = loja;
		this.pdv = pdv;
		this.operador = operador;
	}

	public String getLoja() {
		return loja;
	}

	public String getPdv() {
		return pdv;
	}

	public String getOperador() {
		return operador;
	}
}
