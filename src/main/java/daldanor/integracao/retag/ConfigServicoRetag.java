package daldanor.integracao.retag;

import daldanor.common.persistance.MetadataField;

/**
 * Settings of the back-office (Retag) authoriser. The request itself goes through the central
 * server, so only what the PDV asks the operator is configured here.
 */
public class ConfigServicoRetag {

	/**
	 * Text the PDV shows the operator; the metadata caps it at 50 characters.
	 */
	@MetadataField(description = "Pergunta PDV", dataType = MetadataField.DataType.STRING, length = 50)
	private String perguntaPdv;

	public String getPerguntaPdv() {
		return perguntaPdv;
	}

	public void setPerguntaPdv(String perguntaPdv) {
		this.perguntaPdv = perguntaPdv;
	}
}
