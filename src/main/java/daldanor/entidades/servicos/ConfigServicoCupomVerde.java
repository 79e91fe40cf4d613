/*
 * Holds four settings as plain fields with getter and setter pairs: two strings tagged with
 * MetadataField as STRING of length 255, and two booleans tagged as BOOLEAN. No method reads one
 * field to compute another.
 */
package daldanor.entidades.servicos;

import daldanor.common.persistance.MetadataField;

public class ConfigServicoCupomVerde {

	public ConfigServicoCupomVerde() {
	}

	/**
	 * hostAmbiente stays null until setHostAmbiente runs, and that setter does not check the 255
	 * length declared here.
	 */
	@MetadataField(description = "Endereço de acesso(Ambiente)", dataType = MetadataField.DataType.STRING, length = 255)
	private String hostAmbiente;

	@MetadataField(description = "Token Acesso", dataType = MetadataField.DataType.STRING, length = 255)
	private String tokeAcesso;

	@MetadataField(description = "Exibir mensagem depois do envio do cupom", dataType = MetadataField.DataType.BOOLEAN)
	private boolean retornaMsgCupom;

	/**
	 * Both booleans default to false, so a new instance has retornaMsgCupom and cupomSempreVerde
	 * off until their setters run.
	 */
	@MetadataField(description = "Verificar cupom (Sempre Verde) no inicio da venda", dataType = MetadataField.DataType.BOOLEAN)
	private boolean cupomSempreVerde;

	public String getHostAmbiente() {
		return hostAmbiente;
	}

	public void setHostAmbiente(String hostAmbiente) {
		this.hostAmbiente = hostAmbiente;
	}

	public String getTokeAcesso() {
		return tokeAcesso;
	}

	public void setTokeAcesso(String tokeAcesso) {
		this.tokeAcesso = tokeAcesso;
	}

	public boolean isRetornaMsgCupom() {
		return retornaMsgCupom;
	}

	public void setRetornaMsgCupom(boolean retornaMsgCupom) {
		this.retornaMsgCupom = retornaMsgCupom;
	}

	public boolean isCupomSempreVerde() {
		return cupomSempreVerde;
	}

	public void setCupomSempreVerde(boolean cupomSempreVerde) {
		this.cupomSempreVerde = cupomSempreVerde;
	}
}
