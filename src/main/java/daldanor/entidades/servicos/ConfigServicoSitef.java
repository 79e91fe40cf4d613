/*
 * Extends ConfigServicoTef with host and port, a company code, a token, a pin pad message, a
 * SitefTipoConexao enum, a flag for correspondent banking, and three semicolon-separated
 * transaction lists. The getters and setters store and return each value directly. The lists stay
 * raw strings and are not parsed here.
 */
package daldanor.entidades.servicos;

import daldanor.common.persistance.MetadataField;
import daldanor.common.persistance.MetadataFieldDetails;

public class ConfigServicoSitef extends ConfigServicoTef {

	@MetadataField(description = "Hostname Servidor", dataType = MetadataField.DataType.STRING, length = 255)
	private String hostName;

	/**
	 * Length 5 allows up to five digits, which covers ports up to 65535. setPortaSitef does not
	 * check the range, and an unset port is 0.
	 */
	@MetadataField(description = "Porta Conexão", dataType = MetadataField.DataType.INTEGER, length = 5)
	private int portaSitef;

	/**
	 * Because the code is a String of up to 8 characters rather than a number, leading zeros, as
	 * in "00000001", are kept.
	 */
	@MetadataField(description = "Código Empresa", dataType = MetadataField.DataType.STRING, length = 8)
	private String codigoEmpresa;

	@MetadataField(description = "Token", dataType = MetadataField.DataType.STRING, length = 100)
	private String token;

	/**
	 * The pin pad message here allows 255 characters, while ConfigServicoTefShipay declares its
	 * own with length 16.
	 */
	@MetadataField(description = "Mensagem PinPad", dataType = MetadataField.DataType.STRING, length = 255)
	private String mensagemPinpad;

	@MetadataField(description = "Utiliza Correspondente Bancário", dataType = MetadataField.DataType.BOOLEAN)
	private boolean correspondenteBancario;

	/**
	 * tipoConexao is null until setTipoConexao runs. The details string names SitefTipoConexao by
	 * text, so it does not follow a rename.
	 */
	@MetadataField(description = "Tipo Conexão", dataType = MetadataField.DataType.ENUM, details = @MetadataFieldDetails(enumType = "SitefTipoConexao"))
	private SitefTipoConexao tipoConexao;

	/**
	 * Kept unsplit, for example "1;2;3". getTransacoesHabilitadas returns it exactly as set,
	 * including null.
	 */
	@MetadataField(description = "Transações Habilitadas (Separados em ponto e vírgula)", dataType = MetadataField.DataType.STRING, length = 255)
	private String transacoesHabilitadas;

	@MetadataField(description = "Transações Adicionais Habilitadas (Separados em ponto e vírgula)", dataType = MetadataField.DataType.STRING, length = 255)
	private String transacoesAdicionaisHabilitadas;

	/**
	 * The three transaction lists are independent strings, and nothing here removes an entry that
	 * appears in both an enabled list and the disabled list.
	 */
	@MetadataField(description = "Transações Desabilitadas (Separados em ponto e vírgula)", dataType = MetadataField.DataType.STRING, length = 255)
	private String transacoesDesabilitadas;


	public String getHostName() {
		return hostName;
	}

	public void setHostName(String hostName) {
		this.hostName = hostName;
	}

	public String getCodigoEmpresa() {
		return codigoEmpresa;
	}

	public String getMensagemPinpad() {
		return mensagemPinpad;
	}

	public void setMensagemPinpad(String mensagemPinpad) {
		this.mensagemPinpad = mensagemPinpad;
	}

	public void setCodigoEmpresa(String codigoEmpresa) {
		this.codigoEmpresa = codigoEmpresa;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public boolean isCorrespondenteBancario() {
		return correspondenteBancario;
	}

	public void setCorrespondenteBancario(boolean correspondenteBancario) {
		this.correspondenteBancario = correspondenteBancario;
	}

	public void setTipoConexao(SitefTipoConexao tipoConexao) {
		this.tipoConexao = tipoConexao;
	}

	public SitefTipoConexao getTipoConexao() {
		return tipoConexao;
	}

	public void setTransacoesHabilitadas(String transacoesHabilitadas) {
		this.transacoesHabilitadas = transacoesHabilitadas;
	}

	public String getTransacoesHabilitadas() {
		return transacoesHabilitadas;
	}

	public String getTransacoesAdicionaisHabilitadas() {
		return transacoesAdicionaisHabilitadas;
	}
	public void setTransacoesAdicionaisHabilitadas(String transacoesAdicionaisHabilitadas) {
		this.transacoesAdicionaisHabilitadas = transacoesAdicionaisHabilitadas;
	}
	public String getTransacoesDesabilitadas() {
		return transacoesDesabilitadas;
	}
	public void setTransacoesDesabilitadas(String tansacoesDesabilitadas) {
		this.transacoesDesabilitadas = tansacoesDesabilitadas;
	}
	public int getPortaSitef() {
		return portaSitef;
	}
	public void setPortaSitef(int portaSitef) {
		this.portaSitef = portaSitef;
	}
}
