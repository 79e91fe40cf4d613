package daldanor.integracao.crm.propz;

/**
 * Base of every Propz reply: the error text, empty when the call succeeded.
 */
public class PropzResponse {
	/**
	 * PropzService fills this when the call fails or the reply is empty.
	 */
	private String erro;

	public String getErro() {
		return erro;
	}

	public void setErro(String erro) {
		this.erro = erro;
	}

}
