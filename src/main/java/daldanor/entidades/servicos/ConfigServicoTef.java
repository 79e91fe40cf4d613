/*
 * Base class holding the principal flag, which every ConfigServicoTef subclass shown inherits.
 */
package daldanor.entidades.servicos;

import daldanor.common.persistance.MetadataField;

public class ConfigServicoTef {

	public ConfigServicoTef() {
	}

	@MetadataField(description = "Serviço principal", dataType = MetadataField.DataType.BOOLEAN)
	private boolean principal;

	public boolean isPrincipal() {
		return principal;
	}

}
