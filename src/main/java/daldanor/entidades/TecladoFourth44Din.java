/*
 * Maps each of 44 keys to a display label, a keyboard code and a stored position number, and finds
 * the key that produced a given code. Every constant goes through the (String, int, int)
 * constructor, so codigo holds its declaration position, 0 to 43, and codigoArray stays null.
 * fromInt scans values() in order, so where two keys share a code the earlier one wins.
 */
package daldanor.entidades;

import daldanor.common.persistance.EnumPersistente;
import daldanor.common.persistance.TecladoLeiautePersistente;

public enum TecladoFourth44Din implements EnumPersistente, TecladoLeiautePersistente {
	L1_C1("L1 C1", 1, 0),
	L1_C2("L1 C2", 8, 1),
	L1_C3("L1 C3", 9, 2),
	
	L1_C4("L1 C4", 10, 3),
	L1_C5("L1 C5", 55, 4),
	L1_C6("L1 C6", 48, 5),
	
	L1_C7("L1 C7", 46, 6),
	L1_C8("L1 C8", 32, 7),
	L1_C9("L1 C9", 18, 8),

	L1_C10("L1 C10", 33, 9),
	L1_C11("L1 C11", 34, 10),
	
	L2_C1("L2 C1", 35, 11),
	L2_C2("L2 C2", 5, 12),
	L2_C3("L2 C3", 6, 13),
	
	L2_C4("L2 C4", 7, 14),
	L2_C5("L2 C5", 23, 15),
	L2_C6("L2 C6", 36, 16),
	
	L2_C7("L2 C7", 38, 17),
	L2_C8("L2 C8", 50, 18),
	L2_C9("L2 C9", 37, 19),
	
	L2_C10("L2 C10", 49, 20),
	L2_C11("L2 C11", 24, 21),

	L3_C1("L3 C1", 25, 22),
	L3_C2("L3 C2", 2, 23),
	L3_C3("L3 C3", 3, 24),
	
	L3_C4("L3 C4", 4, 25),
	L3_C5("L3 C5", 16, 26),
	L3_C6("L3 C6", 19, 27),
	
	L3_C7("L3 C7", 31, 28),
	L3_C8("L3 C8", 20, 29),
	L3_C9("L3 C9", 22, 30),
	
	L3_C10("L3 C10", 17, 31),
	L3_C11("L3 C11", 47, 32),

	L4_C1("L4 C1", 21, 33),
	L4_C2("L4 C2", 11, 34),
	/**
	 * Shares code 11 with L4_C2, so fromInt(11) returns L4_C2 and never this constant; L4_C7 and
	 * L4_C11 repeat codes 28 and 13 in the same way.
	 */
	L4_C3("L4 C3", 11, 35),
	
	L4_C4("L4 C4", 52, 36),
	L4_C5("L4 C5", 45, 37),
	L4_C6("L4 C6", 28, 38),
	
	L4_C7("L4 C7", 28, 39),
	L4_C8("L4 C8", 44, 40),
	L4_C9("L4 C9", 78, 41),
	
	L4_C10("L4 C10", 13, 42),
	L4_C11("L4 C11", 13, 43);

	private int codigo;
	
	private int[] codigoArray;

	private String descricao;
	
	private int keyCode;

	TecladoFourth44Din(final String descricao) {
		this.descricao = descricao;
	}

	/**
	 * Java picks this overload only for zero or several trailing ints; with exactly one it prefers
	 * the fixed-arity constructor below, which is why codigoArray stays null for every constant
	 * above.
	 */
	TecladoFourth44Din(final String descricao, final int keyCode, final int ... codigo) {
		this.codigoArray = codigo;
		this.descricao = descricao;
		this.keyCode = keyCode;
	}

	TecladoFourth44Din(final String descricao, final int keyCode, final int codigo) {
		this.codigo = codigo;
		this.descricao = descricao;
		this.keyCode = keyCode;
	}

	/**
	 * Returns null rather than throwing when no constant carries keyCode. It reads the current
	 * keyCode values, so an earlier setkeyCode call changes the match.
	 */
	public static TecladoFourth44Din fromInt(final int keyCode) {
		for (final TecladoFourth44Din tecla : TecladoFourth44Din.values()) {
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
	 * Replaces the array on the single shared constant, so every holder of this key sees it;
	 * codigo is left as it was.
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

	public void setkeyCode(final int keyCode) {
		this.keyCode = keyCode;
	}
}
