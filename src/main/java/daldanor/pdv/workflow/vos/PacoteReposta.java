package daldanor.pdv.workflow.vos;

import daldanor.pdv.workflow.AcaoWork;

import java.util.List;

/**
 * Workflow reply: an error flag and message, and the list of actions for the PDV to run.
 */
public class PacoteReposta {

	/**
	 * Indica se há erro.
	 */
	private boolean comErro;
	
	/**
	 * Mensagem de erro
	 */
	private String erro;
	
	/**
	 * Lista de ações a serem executadas no PDV.
	 */
	private List<AcaoWork> acoes;

	public boolean isComErro() {
		return comErro;
	}

	public void setComErro(boolean comErro) {
		this.comErro = comErro;
	}

	public String getErro() {
		return erro;
	}

	/**
	 * Setting the message always raises the error flag, even for a null message; clearing the flag
	 * needs a separate setComErro(false) afterwards.
	 */
	public void setErro(String erro) {
		this.erro = erro;
		this.comErro = true;
	}

	public List<AcaoWork> getAcoes() {
		return acoes;
	}

	public void setAcoes(List<AcaoWork> acoes) {
		this.acoes = acoes;
	}
}
