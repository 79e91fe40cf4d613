/*
 * Shared reply base; erro and code lack SerializedName, so Gson names their keys.
 */
package daldanor.integracao.crm.crescevenda;

public abstract class CresceVendaResponse {
	
	private String erro;
	private int code;

	public void setErro(final String erro) {
		this.erro = erro;
	}

	public String getErro() {
		return erro;
	}

	public int getCode() {
		return code;
	}


}
