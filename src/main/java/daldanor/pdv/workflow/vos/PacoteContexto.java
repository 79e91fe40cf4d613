package daldanor.pdv.workflow.vos;

/**
 * Contexto do cliente definido pelo Work Flow (ação DEFINE_CONTEXTO) antes da venda.
 * Os campos não informados ficam null e o PDV aplica o padrão.
 */
public class PacoteContexto {

	/**
	 * Every field starts null. Setting one back to null makes the PDV apply its default again.
	 */
	private String cpfCnpjCliente;

	private String rgCliente;

	private String nomeCliente;

	/**
	 * Data de nascimento em texto, no formato aceito por DateUtils.parseDate.
	 */
	private String dataNascimentoCliente;

	/**
	 * The Boolean wrapper is used instead of boolean so that an unset value stays null and the
	 * default still applies.
	 */
	private Boolean consultaCRM;

	private Boolean imprimeCupom;

	/**
	 * This is an Integer for the same reason: null means not informed.
	 */
	private Integer utilizaCpfCnpjNota;

	public String getCpfCnpjCliente() {
		return cpfCnpjCliente;
	}

	public void setCpfCnpjCliente(String cpfCnpjCliente) {
		this.cpfCnpjCliente = cpfCnpjCliente;
	}

	public String getRgCliente() {
		return rgCliente;
	}

	public void setRgCliente(String rgCliente) {
		this.rgCliente = rgCliente;
	}

	public String getNomeCliente() {
		return nomeCliente;
	}

	public void setNomeCliente(String nomeCliente) {
		this.nomeCliente = nomeCliente;
	}

	public String getDataNascimentoCliente() {
		return dataNascimentoCliente;
	}

	public void setDataNascimentoCliente(String dataNascimentoCliente) {
		this.dataNascimentoCliente = dataNascimentoCliente;
	}

	public Boolean getConsultaCRM() {
		return consultaCRM;
	}

	public void setConsultaCRM(Boolean consultaCRM) {
		this.consultaCRM = consultaCRM;
	}

	public Boolean getImprimeCupom() {
		return imprimeCupom;
	}

	public void setImprimeCupom(Boolean imprimeCupom) {
		this.imprimeCupom = imprimeCupom;
	}

	public Integer getUtilizaCpfCnpjNota() {
		return utilizaCpfCnpjNota;
	}

	public void setUtilizaCpfCnpjNota(Integer utilizaCpfCnpjNota) {
		this.utilizaCpfCnpjNota = utilizaCpfCnpjNota;
	}
}
