/*
 * Abstract base for settings that schedule data exchange between the point of sale and the ERP:
 * intervals counted in seconds, minutes and hours, a comma-separated list of hours, and three
 * on/off import switches. Because the class is abstract, it is only instantiated through
 * subclasses, which inherit every field and accessor. Each value is stored and returned without
 * parsing or validation.
 */
package daldanor.entidades.servicos;

import daldanor.common.persistance.MetadataField;

public abstract class ConfigServicoIntErpBase {

	/**
	 * The unit differs between the interval fields: seconds here, minutes for
	 * intervaloPrecosAlterados and hours for horaImpCli. Each stays at the int default of 0 until
	 * its setter runs.
	 */
	@MetadataField(description = "Intervalo em segundos para envio de movimentos do PDV para o ERP", dataType = MetadataField.DataType.INTEGER, length = 4)
	private int interlavoEnvioMovimentos;

	/**
	 * Kept as raw text, for example "8,14,20". Splitting on commas and checking each hour is left
	 * to whoever reads getHoraImpMerc, and the value is null until set.
	 */
	@MetadataField(description = "Hora(s) do dia para importação automática de mercadorias / promoções do ERP para o PDV (Separados em vírgula)", dataType = MetadataField.DataType.STRING, length = 128)
	private String horaImpMerc;

	@MetadataField(description = "Ativa importação automática de mercadorias", dataType = MetadataField.DataType.BOOLEAN)
	private boolean ativaImpMercadorias;

	@MetadataField(description = "Ativa importação automática de promoções", dataType = MetadataField.DataType.BOOLEAN)
	private boolean ativaImpPromocoes;

	@MetadataField(description = "Intervalo em minutos para importação automática de preços alterados", dataType = MetadataField.DataType.INTEGER, length = 4)
	private int intervaloPrecosAlterados;

	@MetadataField(description = "Ativa importação automática de clientes", dataType = MetadataField.DataType.BOOLEAN)
	private boolean ativaImpClientes;

	/**
	 * Length 2 allows up to two digits of hours. The value is written through setHorImpCli and
	 * read through getHoraImpCli.
	 */
	@MetadataField(description = "Intervalo em horas para importação automática de clientes do ERP para o PDV", dataType = MetadataField.DataType.INTEGER, length = 2)
	private int horaImpCli;

	public int getInterlavoEnvioMovimentos() {
		return interlavoEnvioMovimentos;
	}

	public void setInterlavoEnvioMovimentos(int interlavoEnvioMovimentos) {
		this.interlavoEnvioMovimentos = interlavoEnvioMovimentos;
	}

	public String getHoraImpMerc() {
		return horaImpMerc;
	}

	public void setHoraImpMerc(String horaImpMerc) {
		this.horaImpMerc = horaImpMerc;
	}

	public boolean isAtivaImpMercadorias() {
		return ativaImpMercadorias;
	}

	public void setAtivaImpMercadorias(boolean ativaImpMercadorias) {
		this.ativaImpMercadorias = ativaImpMercadorias;
	}

	public boolean isAtivaImpPromocoes() {
		return ativaImpPromocoes;
	}

	public void setAtivaImpPromocoes(boolean ativaImpPromocoes) {
		this.ativaImpPromocoes = ativaImpPromocoes;
	}

	public int getIntervaloPrecosAlterados() {
		return intervaloPrecosAlterados;
	}

	public void setIntervaloPrecosAlterados(int intervaloPrecosAlterados) {
		this.intervaloPrecosAlterados = intervaloPrecosAlterados;
	}

	public boolean isAtivaImpClientes() {
		return ativaImpClientes;
	}

	public void setAtivaImpClientes(boolean ativaImpClientes) {
		this.ativaImpClientes = ativaImpClientes;
	}

	public int getHoraImpCli() {
		return horaImpCli;
	}

	public void setHorImpCli(int horaImpCli) {
		this.horaImpCli = horaImpCli;
	}
}
