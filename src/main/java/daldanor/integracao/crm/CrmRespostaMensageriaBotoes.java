/*
 * Serializable holder for one answer option in a CRM messaging step. It holds the option's
 * description, the identifier sent back when it is chosen, whether choosing it ends the message
 * flow, a value the user typed, and the flag entra, each with a getter and setter.
 */
package daldanor.integracao.crm;

import java.io.Serializable;

public class CrmRespostaMensageriaBotoes implements Serializable {
	private static final long serialVersionUID = 1L;

	private String descricao;

	private String identificadorResposta;

	/**
	 * Defaults to false, so an option keeps the flow going unless it is set explicitly.
	 */
	private boolean finalizarFluxoMensagem;

	private String valorDigitado;

	private boolean entra;

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	public String getIdentificadorResposta() {
		return identificadorResposta;
	}

	public void setIdentificadorResposta(String identificadorResposta) {
		this.identificadorResposta = identificadorResposta;
	}

	public boolean isFinalizarFluxoMensagem() {
		return finalizarFluxoMensagem;
	}

	public void setFinalizarFluxoMensagem(boolean finalizarFluxoMensagem) {
		this.finalizarFluxoMensagem = finalizarFluxoMensagem;
	}

	public String getValorDigitado() {
		return valorDigitado;
	}

	public void setValorDigitado(String valorDigitado) {
		this.valorDigitado = valorDigitado;
	}

	public boolean isEntra() {
		return entra;
	}

	public void setEntra(boolean entra) {
		this.entra = entra;
	}
}
