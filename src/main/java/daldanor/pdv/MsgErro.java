package daldanor.pdv;

/**
 * Erro de validacao devolvido pelas rotinas de venda: uma Mensagem conhecida (que pode pedir
 * liberacao) e/ou um texto complementar.
 */
public class MsgErro {

	private Mensagem mensagem;
	private String complemento;

	public MsgErro() {
	}

	public MsgErro(String complemento) {
		this.complemento = complemento;
	}

	public MsgErro(Mensagem mensagem) {
		this.mensagem = mensagem;
	}

	public MsgErro(Mensagem mensagem, String complemento) {
		this.mensagem = mensagem;
		this.complemento = complemento;
	}

	public Mensagem getMensagem() {
		return mensagem;
	}

	public String getComplemento() {
		return complemento;
	}

	/**
	 * Ha algo a mostrar ao operador; um MsgErro vazio apenas recusa a operacao.
	 */
	public boolean isContemMensagem() {
		// A complemento that is empty and has no mensagem counts as nothing to show.
		return mensagem != null || (complemento != null && !complemento.isEmpty());
	}

	@Override
	public String toString() {
		if (mensagem == null) {
			return complemento == null ? "" : complemento;
		}
		// The mensagem text comes first and the complemento follows after a space. With neither
		// one, the result is the empty string.
		return complemento == null ? mensagem.getDescricao() : mensagem.getDescricao() + " " + complemento;
	}
}
