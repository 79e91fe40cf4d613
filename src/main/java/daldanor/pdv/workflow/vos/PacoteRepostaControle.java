package daldanor.pdv.workflow.vos;

import daldanor.pdv.workflow.WorkFlowEvento;

import java.util.List;

/**
 * Após a aplicação de controle ter executado o pacote, deverá enviar a resposta com o formato abaixo.
 */
public class PacoteRepostaControle {

	/**
	 * Se não vier vazio indica que houve algum erro. 
	 */
	private String erro;
	
	/**
	 * Opcional. Eventos a serem enviados ao Work Flow Local.
	 */
	private List<WorkFlowEvento> eventos;

	/**
	 * Errors are signalled only by a non-empty message here; there is no separate flag as in
	 * PacoteReposta.
	 */
	public String getErro() {
		return erro;
	}

	public void setErro(String erro) {
		this.erro = erro;
	}

	/**
	 * May be null, since events are optional.
	 */
	public List<WorkFlowEvento> getEventos() {
		return eventos;
	}

	public void setEventos(List<WorkFlowEvento> eventos) {
		this.eventos = eventos;
	}
}
