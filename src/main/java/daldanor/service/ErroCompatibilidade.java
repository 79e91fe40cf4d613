package daldanor.service;

/**
 * Result of checking whether a station can be bound; SEMERRO means no error.
 */
public enum ErroCompatibilidade {


	/**
	 * Estação não existe (incorreto o Código da Estação)
	 */
	ERROPDV,

	/**
	 * Estação já possui GUID associado
	 */
	ERROGUID, SEMERRO

}
