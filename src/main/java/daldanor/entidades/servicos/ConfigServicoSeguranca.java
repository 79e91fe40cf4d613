/*
 * Holds a server name and port, an address for a payment verification API, and a command string
 * for a start screen video. Each field is stored and returned unchanged, with no check of its
 * format or length.
 */
package daldanor.entidades.servicos;

import daldanor.common.persistance.MetadataField;

public class ConfigServicoSeguranca {

	@MetadataField(description = "Servidor", dataType = MetadataField.DataType.STRING, length = 120)
	private String servidor;

	/**
	 * Length 4 in the annotation covers ports up to 9999, while the int itself accepts any value
	 * and defaults to 0.
	 */
	@MetadataField(description = "Porta", dataType = MetadataField.DataType.INTEGER, length = 4)
	private int porta;

	@MetadataField(description = "API de verificação de pagamento", dataType = MetadataField.DataType.STRING, length = 120)
	private String servidorApiVerificaPagamento;

	/**
	 * The command is held as a single string, and this class does not split or run it.
	 */
	@MetadataField(description = "Comando para execução do vídeo tela inicial", dataType = MetadataField.DataType.STRING, length = 120)
	private String comandoExecucaoVideo;

	public String getServidor() {
		return servidor;
	}

	public void setServidor(String servidor) {
		this.servidor = servidor;
	}

	public int getPorta() {
		return porta;
	}

	public void setPorta(int porta) {
		this.porta = porta;
	}

	public String getServidorApiVerificaPagamento() {
		return servidorApiVerificaPagamento;
	}

	public void setServidorApiVerificaPagamento(String servidorApiVerificaPagamento) {
		this.servidorApiVerificaPagamento = servidorApiVerificaPagamento;
	}

	public String getComandoExecucaoVideo() {
		return comandoExecucaoVideo;
	}
}
