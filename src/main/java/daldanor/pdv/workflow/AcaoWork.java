/*
 * Serializable bean that carries an action number, its TipoAcaoWork type and a string payload
 * through plain getters and setters, with no checks on any field.
 */
package daldanor.pdv.workflow;

import java.io.Serializable;

public class AcaoWork implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private int numAcao;
	private TipoAcaoWork acao;
	private String dados;
	
	public int getNumAcao() {
		return numAcao;
	}
	public void setNumAcao(int numAcao) {
		this.numAcao = numAcao;
	}
	public TipoAcaoWork getAcao() {
		return acao;
	}
	public void setAcao(TipoAcaoWork acao) {
		this.acao = acao;
	}
	public String getDados() {
		return dados;
	}
	public void setDados(String dados) {
		this.dados = dados;
	}

}
