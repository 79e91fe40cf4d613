package daldanor.pdv.workflow.vos;

/**
 * Carries one action for a given store and PDV; the action travels as a JSON string that is
 * deserialized twice, first as AcaoWork and then by its "tipo" attribute.
 */
public class PacoteAcao {
	
	/**
	 * Código da loja. Informação fixa. 
	 */
	private int codigoLoja;
	
	/**
	 * Código do PDV. Informação fixa. 
	 */
	private int codigoPdv;
	
	/**
	 * A ação é em formato JSON e deve passar por duas deserializações:
	 * Uma para carregar o objeto AcaoWork.
	 * Outra baseada no atributo "tipo" carregar o pacote específico.
	 * 
	 */
	private String acao;
	
	/**
	 * Para sincronização/concorrência. Informação fixa.
	 */
	private String cookie;

	/**
	 * Store and PDV codes are plain ints, so an absent value reads as zero.
	 */
	public int getCodigoLoja() {
		return codigoLoja;
	}

	public void setCodigoLoja(int codigoLoja) {
		this.codigoLoja = codigoLoja;
	}

	public int getCodigoPdv() {
		return codigoPdv;
	}

	public void setCodigoPdv(int codigoPdv) {
		this.codigoPdv = codigoPdv;
	}

	public String getAcao() {
		return acao;
	}

	public void setAcao(String acao) {
		this.acao = acao;
	}

	public String getCookie() {
		return cookie;
	}

	public void setCookie(String cookie) {
		this.cookie = cookie;
	}
}
