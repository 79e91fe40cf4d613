package daldanor.pdv.workflow.vos;

import daldanor.pdv.workflow.TipoEventoWorkFlow;

/**
 * Event notification sent to the workflow, with store, PDV, cookie, optional data and an optional
 * action number.
 */
public class PacoteNotificacao {
	
	/**
	 * Informação fixa. Indica o evento que está ocorrendo.
	 */
	private TipoEventoWorkFlow evento;
	
	/**
	 * Código da loja. Informação fixa. 
	 */
	private int codigoLoja;
	
	/**
	 * Código do PDV. Informação fixa. 
	 */
	private int codigoPdv;
	
	/**
	 * Dados repassados pela ação solicitada.
	 */
	private PacoteDados dados;
	
	/**
	 * Para sincronização/concorrência. Informação fixa.
	 */
	private String cookie;
	
	/**
	 * Nem todas as requisições terão um número.
	 * Quando vier deverá ser respondido no mesmo número para indicar qual ação a resposta pertence.
	 */
	private Integer numAcao;
	
	public TipoEventoWorkFlow getEvento() {
		return evento;
	}
	
	public void setEvento(TipoEventoWorkFlow evento) {
		this.evento = evento;
	}
	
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

	public PacoteDados getDados() {
		return dados;
	}

	public void setDados(PacoteDados dados) {
		this.dados = dados;
	}

	public String getCookie() {
		return cookie;
	}

	public void setCookie(String cookie) {
		this.cookie = cookie;
	}

	/**
	 * Null means the request had no number; when present, the reply must carry the same number so
	 * it can be matched to its action.
	 */
	public Integer getNumAcao() {
		return numAcao;
	}

	public void setNumAcao(Integer numAcao) {
		this.numAcao = numAcao;
	}
}
