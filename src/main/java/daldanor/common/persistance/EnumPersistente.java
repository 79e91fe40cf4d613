package daldanor.common.persistance;

/**
 * An enum stored by its code (the "codigo" field) and shown by its description.
 */
public interface EnumPersistente {

	/**
	 * The value written to the database; the description is only for display.
	 */
	int getCodigo();

	String getDescricao();
}
