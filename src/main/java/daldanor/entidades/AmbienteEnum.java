/*
 * Maps the environment codes "1" and "2" to constants with display descriptions. getAmiente
 * searches by code and throws IllegalArgumentException when nothing matches, including for null.
 */
package daldanor.entidades;

public enum AmbienteEnum {

	HOMOLOGACAO("2", "Homologação"),
	PRODUCAO("1", "Produção");

	private final String codigo;
	private final String descricao;

	private AmbienteEnum(String codigo, String descricao) {
		this.codigo = codigo;
		this.descricao = descricao;
	}

	public String getCodigo() {
		return codigo;
	}

	public String getDescricao() {
		return descricao;
	}

	public static AmbienteEnum getAmiente(String codigo) {
		for (AmbienteEnum e : values()) {
			if (e.codigo.equals(codigo)) {
				return e;
			}
		}
		throw new IllegalArgumentException();
	}
}
