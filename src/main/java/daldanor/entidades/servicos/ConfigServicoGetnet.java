/*
 * Adds no fields to ConfigServicoTef, so its only setting is the inherited principal flag.
 */
package daldanor.entidades.servicos;

public class ConfigServicoGetnet extends ConfigServicoTef {

	public ConfigServicoGetnet() {
		super();
	}
}
