package daldanor.integracao.superc;

/**
 * Base reply of the Super C API: return code (200 or below is success), message and error list.
 */
public class SuperCResponse {
	/**
	 * 200 or below is success; above that, mensagem and erros say why.
	 */
	private int codigoRetorno;
	private String mensagem;
	/**
	 * Null unless the reply has an error list.
	 */
	private String[] erros;

	public int getCodigoRetorno() {
		return codigoRetorno;
	}

	public void setCodigoRetorno(int codigoRetorno) {
		this.codigoRetorno = codigoRetorno;
	}

	public String getMensagem() {
		return mensagem;
	}

	public void setMensagem(String mensagem) {
		this.mensagem = mensagem;
	}

	public String[] getErros() {
		return erros;
	}

	public void setErros(String[] erros) {
		this.erros = erros;
	}

}
