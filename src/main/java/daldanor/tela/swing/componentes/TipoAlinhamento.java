/*
 * Maps the alignment words accepted in the layout to Swing alignment constants. fromString matches
 * a word against both the description and the constant name.
 */
package daldanor.tela.swing.componentes;

import javax.swing.SwingConstants;

/**
 * Alinhamentos aceitos no leiaute, com o código Swing correspondente.
 */
public enum TipoAlinhamento {
	ESQUERDA("esquerda", SwingConstants.LEFT),
	CENTRO("centro", SwingConstants.CENTER),
	DIREITA("direita", SwingConstants.RIGHT),
	TOPO("topo", SwingConstants.TOP),
	BAIXO("baixo", SwingConstants.BOTTOM);

	private String descricao;
	private int codigo;

	TipoAlinhamento(String descricao, int codigo) {
		this.descricao = descricao;
		this.codigo = codigo;
	}

	/**
	 * Null ou valor desconhecido dá null.
	 */
	public static TipoAlinhamento fromString(String valor) {
		if (valor == null) return null;
		for (TipoAlinhamento t : values()) {
			// Matching trims the value and ignores case against the description or the constant
			// name; " Direita " and "DIREITA" both give DIREITA, while "" gives null.
			if (t.descricao.equalsIgnoreCase(valor.trim()) || t.name().equalsIgnoreCase(valor.trim())) {
				return t;
			}
		}
		return null;
	}

	public String getDescricao() {
		return descricao;
	}

	public int getCodigo() {
		return codigo;
	}
}
