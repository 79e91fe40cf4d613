/*
 * Maps each of 44 keys to a display label, a keyboard code and a stored position number, and finds
 * the key for a given code. Every constant uses the (String, int, int) constructor, so codigo
 * holds its declaration position, 0 to 43, and codigoArray stays null. fromInt scans values() in
 * order, so the first key with a matching code wins.
 */
package daldanor.entidades;

import daldanor.common.persistance.EnumPersistente;
import daldanor.common.persistance.TecladoLeiautePersistente;

public enum TecladoSmak44 implements EnumPersistente, TecladoLeiautePersistente {
	/**
	 * Codes differ from TecladoFourth44Din even where the constant names match, so each layout
	 * needs its own fromInt.
	 */
	L1_C1("L1 C1", 27, 0),
	L1_C2("L1 C2", 55, 1),
	L1_C3("L1 C3", 56, 2),
	L1_C4("L1 C4", 57, 3),
	L1_C5("L1 C5", 106, 4),
	L1_C6("L1 C6", 66, 5),
	L1_C7("L1 C7", 67, 6),
	L1_C8("L1 C8", 68, 7),
	L1_C9("L1 C9", 69, 8),
	L1_C10("L1 C10", 70, 9),
	L1_C11("L1 C11", 71, 10),
	
	L2_C1("L2 C1", 72, 11),
	L2_C2("L2 C2", 52, 12),
	L2_C3("L2 C3", 53, 13),
	L2_C4("L2 C4", 54, 14),
	L2_C5("L2 C5", 73, 15),
	L2_C6("L2 C6", 74, 16),
	L2_C7("L2 C7", 76, 17),
	L2_C8("L2 C8", 77, 18),
	L2_C9("L2 C9", 75, 19),
	L2_C10("L2 C10", 78, 20),
	L2_C11("L2 C11", 79, 21),

	L3_C1("L3 C1", 80, 22),
	L3_C2("L3 C2", 49, 23),
	L3_C3("L3 C3", 50, 24),
	L3_C4("L3 C4", 51, 25),
	L3_C5("L3 C5", 81, 26),
	L3_C6("L3 C6", 82, 27),
	L3_C7("L3 C7", 83, 28),
	L3_C8("L3 C8", 84, 29),
	L3_C9("L3 C9", 85, 30),
	L3_C10("L3 C10", 87, 31),
	L3_C11("L3 C11", 86, 32),

	
	L4_C1("L4 C1", 89, 33),
	L4_C2("L4 C2", 48, 34),
	/**
	 * Shares code 48 with L4_C2, so fromInt(48) returns L4_C2. L4_C7 and L4_C11 likewise repeat
	 * codes 10 and 61.
	 */
	L4_C3("L4 C3", 48, 35),
	L4_C4("L4 C4", 46, 36),
	L4_C5("L4 C5", 88, 37),
	L4_C6("L4 C6", 10, 38),
	L4_C7("L4 C7", 10, 39),
	L4_C8("L4 C8", 90, 40),
	L4_C9("L4 C9", 107, 41),
	L4_C10("L4 C10", 61, 42),
	L4_C11("L4 C11", 61, 43);
	
	
	private int codigo;
	
	private int[] codigoArray;

	private String descricao;
	
	private int keyCode;

	TecladoSmak44(final String descricao) {
		this.descricao = descricao;
	}

	TecladoSmak44(final String descricao, final int keyCode, final int ... codigo) {
		this.codigoArray = codigo;
		this.descricao = descricao;
		this.keyCode = keyCode;
	}

	TecladoSmak44(final String descricao, final int keyCode, final int codigo) {
		this.codigo = codigo;
		this.descricao = descricao;
		this.keyCode = keyCode;
	}

	/**
	 * Returns null when no constant has this keyCode; the result follows any earlier setkeyCode
	 * calls.
	 */
	public static TecladoSmak44 fromInt(final int keyCode) {
		for (final TecladoSmak44 tecla : TecladoSmak44.values()) {
			if (tecla.getKeyCode() == keyCode) {
				return tecla;
			}
		}
		return null;
	}

	@Override
	public int getCodigo() {
		return codigo;
	}

	@Override
	public int[] getCodigoArray() {
		return codigoArray;
	}

	/**
	 * Stores the array on the shared constant; codigo is not changed.
	 */
	public void setCodigoArreay(final int ... codigo) {
		this.codigoArray = codigo;
	}

	@Override
	public String getDescricao() {
		return descricao;
	}

	@Override
	public int getKeyCode() {
		return keyCode;
	}

	/**
	 * A new code is seen at once by fromInt, and if it matches an earlier-declared key, that key
	 * is returned instead.
	 */
	public void setkeyCode(final int keyCode) {
		this.keyCode = keyCode;
	}
}
