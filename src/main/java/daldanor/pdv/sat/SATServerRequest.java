/*
 * Serializable holder for one SAT operation request: a function number, session number, SAT model,
 * activation code, access key, message and a print payload of any type. All are set and read
 * through plain accessors that do no checking.
 */
package daldanor.pdv.sat;

import java.io.Serializable;

public class SATServerRequest implements Serializable {

	private static final long serialVersionUID = -5602061317452010541L;

	private int funcao;
	private int numerSessao;
	private int modeloSAT;
	private String codigoAtivacao;
	private String chaveAcesso;
	private String mensagem;
	/**
	 * Typed as Object, so serialization succeeds only if the object stored here is itself
	 * serializable.
	 */
	private Object impressao;
	
	public int getFuncao() {
		return funcao;
	}

	public void setFuncao(int funcao) {
		this.funcao = funcao;
	}

	public int getNumerSessao() {
		return numerSessao;
	}

	public void setNumerSessao(int numerSessao) {
		this.numerSessao = numerSessao;
	}

	public int getModeloSAT() {
		return modeloSAT;
	}

	public void setModeloSAT(int modeloSAT) {
		this.modeloSAT = modeloSAT;
	}

	public String getCodigoAtivacao() {
		return codigoAtivacao;
	}

	public void setCodigoAtivacao(String codigoAtivacao) {
		this.codigoAtivacao = codigoAtivacao;
	}

	public String getChaveAcesso() {
		return chaveAcesso;
	}

	public void setChaveAcesso(String chaveAcesso) {
		this.chaveAcesso = chaveAcesso;
	}

	public String getMensagem() {
		return mensagem;
	}

	public void setMensagem(String mensagem) {
		this.mensagem = mensagem;
	}

	public void setImpressao(Object impressao) {
		this.impressao = impressao;
	}
	
	public Object getImpressao() {
		return impressao;
	}
	
}
