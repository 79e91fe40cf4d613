/*
 * Enumerates input devices, each with a numeric code and label exposed through EnumPersistente.
 * Both static lookups scan values() in order and return null when nothing matches.
 */
package daldanor.entidades;

import daldanor.common.persistance.EnumPersistente;

public enum DispositivoEntrada implements EnumPersistente {
	TECLADO(1, "Teclado"),
	LEITOR(2, "Leitor"),
	PIN_PAD(3, "Pin Pad"),
	BALANCA(4, "Balança"),
	TEF(5, "TEF"),
	BIOMETRIA(6, "Biometria"),
	TOKEN(7, "Token");

	private int codigo;
	private String descricao;

	DispositivoEntrada(int codigo, String descricao) {
		this.codigo = codigo;
		this.descricao = descricao;
	}

	/**
	 * Codes run 1 to 7 in declaration order. For example, 3 gives PIN_PAD, and 0 gives null.
	 */
	public static DispositivoEntrada fromCodigo(int codigo) {
		for (DispositivoEntrada d : values()) {
			if (d.getCodigo() == codigo) {
				return d;
			}
		}
		return null;
	}

	/**
	 * Compares against the constant name ignoring case, so "pin_pad" finds PIN_PAD but the label
	 * "Pin Pad" does not.
	 */
	public static DispositivoEntrada fromName(String name) {
		for (DispositivoEntrada d : values()) {
			if (d.name().equalsIgnoreCase(name)) {
				return d;
			}
		}
		return null;
	}

	@Override
	public int getCodigo() {
		return codigo;
	}

	@Override
	public String getDescricao() {
		return descricao;
	}
}
