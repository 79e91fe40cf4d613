/*
 * Holds the settings of one Conexao request. Only the method is fixed at construction; the other
 * fields start as an empty path, no body, a 30-second connect timeout and a 60-second read
 * timeout.
 */
package daldanor.conexao;

/**
 * Uma requisicao da Conexao: metodo, complemento do endereco (caminho a partir do host), corpo e
 * tempos limite em segundos.
 */
public class ConexaoParam {

	private final TipoRequisicao tipoRequisicao;
	private String complemento = "";
	/**
	 * Null means no body is written.
	 */
	private String request;
	private int tempoConexaoLimite = 30;
	private int tempoLeituraLimite = 60;

	public ConexaoParam(TipoRequisicao tipoRequisicao) {
		this.tipoRequisicao = tipoRequisicao;
	}

	public TipoRequisicao getTipoRequisicao() {
		return tipoRequisicao;
	}

	public String getComplemento() {
		return complemento;
	}

	public void setComplemento(String complemento) {
		// The setter turns null into "", so Conexao can append the path without a null check.
		this.complemento = complemento == null ? "" : complemento;
	}

	public String getRequest() {
		return request;
	}

	public void setRequest(String request) {
		this.request = request;
	}

	public int getTempoConexaoLimite() {
		return tempoConexaoLimite;
	}

	public void setTempoConexaoLimite(int tempoConexaoLimite) {
		this.tempoConexaoLimite = tempoConexaoLimite;
	}

	public int getTempoLeituraLimite() {
		return tempoLeituraLimite;
	}

	public void setTempoLeituraLimite(int tempoLeituraLimite) {
		this.tempoLeituraLimite = tempoLeituraLimite;
	}
}
