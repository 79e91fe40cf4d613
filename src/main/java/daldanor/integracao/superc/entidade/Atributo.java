package daldanor.integracao.superc.entidade;

/**
 * Named attribute of a Super C customer (an entry of the "Atributos" list).
 */
public class Atributo {
	/**
	 * Entry of the Atributos list; both name and value are text.
	 */
	private String nome;
	private String valor;

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public String getValor() {
		return valor;
	}

	public void setValor(String valor) {
		this.valor = valor;
	}

}
