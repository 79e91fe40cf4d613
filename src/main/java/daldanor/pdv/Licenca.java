package daldanor.pdv;

import daldanor.common.utils.DateUtils;

import java.util.Date;

/**
 * Estado da licenca do pdv, preenchido pela resposta de registraLicenca do servidor
 * (DaldanorSincronizacao.verificaLicenca). A licenca vale ate a data de validade; sem validade nao
 * ha licenca.
 */
public class Licenca {

	/**
	 * Single shared instance, created by get() on first use and filled through the setters from
	 * the server response.
	 */
	private static Licenca instance;

	private boolean offLine;
	private boolean homologacao;
	private String msgErro;
	private Date validade;
	private boolean temporaria;
	private boolean qtdeExcedida;
	private String chave;
	private String codigoEmpresaTef;
	private String hostNameTef;

	private Licenca() {
	}

	/**
	 * Synchronized so that two concurrent first calls still create only one instance.
	 */
	public static synchronized Licenca get() {
		if (instance == null) {
			instance = new Licenca();
		}
		return instance;
	}

	/**
	 * Ha validade e ela nao passou do dia de hoje.
	 */
	public boolean isValidadeOK() {
		// Both sides are truncated to the day, so a validity ending today passes for the whole of
		// today.
		return validade != null && !DateUtils.trunc(validade).before(DateUtils.trunc(new Date()));
	}

	/**
	 * Mensagem quando nao ha licenca valida: o erro do servidor ou a data vencida; null se a
	 * validade esta em dia.
	 */
	public String getErroVencida() {
		if (isValidadeOK()) {
			return null;
		}
		// A validity that exists but has passed is reported by its date, even when the server sent
		// a message.
		if (validade != null) {
			return "Licença do pdv vencida em " + DateUtils.dateToStr(validade);
		}
		return msgErro != null ? msgErro : "Pdv sem licença";
	}

	/**
	 * Mensagem do problema de licenca (sem validade, vencida ou quantidade excedida); null quando a
	 * licenca esta em ordem.
	 */
	public String getErroLicenca() {
		if (isValidadeOK() && !qtdeExcedida) {
			return null;
		}
		// When the quantity is exceeded, the server message explains it.
		if (qtdeExcedida && msgErro != null) {
			return msgErro;
		}
		// Otherwise the missing or expired validity message comes first, then the server message.
		return getErroVencida() != null ? getErroVencida() : msgErro;
	}

	public boolean isOffLine() {
		return offLine;
	}

	public void setOffLine(boolean offLine) {
		this.offLine = offLine;
	}

	public boolean isHomologacao() {
		return homologacao;
	}

	public void setHomologacao(boolean homologacao) {
		this.homologacao = homologacao;
	}

	public String getMsgErro() {
		return msgErro;
	}

	public void setMsgErro(String msgErro) {
		this.msgErro = msgErro;
	}

	public Date getValidade() {
		return validade;
	}

	public void setValidade(Date validade) {
		this.validade = validade;
	}

	public boolean isTemporaria() {
		return temporaria;
	}

	public void setTemporaria(boolean temporaria) {
		this.temporaria = temporaria;
	}

	public boolean isQtdeExcedida() {
		return qtdeExcedida;
	}

	public void setQtdeExcedida(boolean qtdeExcedida) {
		this.qtdeExcedida = qtdeExcedida;
	}

	public String getChave() {
		return chave;
	}

	public void setChave(String chave) {
		this.chave = chave;
	}

	public String getCodigoEmpresaTef() {
		return codigoEmpresaTef;
	}

	public void setCodigoEmpresaTef(String codigoEmpresaTef) {
		this.codigoEmpresaTef = codigoEmpresaTef;
	}

	public String getHostNameTef() {
		return hostNameTef;
	}

	public void setHostNameTef(String hostNameTef) {
		this.hostNameTef = hostNameTef;
	}
}
