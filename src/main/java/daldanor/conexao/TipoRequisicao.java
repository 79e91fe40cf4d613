package daldanor.conexao;

/**
 * Metodo HTTP de uma requisicao feita pela Conexao.
 */
public enum TipoRequisicao {
	/**
	 * Conexao sends name() as the HTTP method, so constants must match method names.
	 */
	GET,
	POST,
	PUT,
	DELETE
}
