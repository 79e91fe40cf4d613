/*
 * Describes 65 keys in five groups, L1 to L5, of thirteen constants each, pairing every key with a
 * keyboard code and a stored position number. Every constant uses the (String, int, int)
 * constructor, so codigo runs 0 to 64 in declaration order and codigoArray stays null. fromInt
 * turns an incoming code back into its key by scanning values() in order.
 */
package daldanor.entidades;

import daldanor.common.persistance.EnumPersistente;
import daldanor.common.persistance.TecladoLeiautePersistente;

public enum TecladoFourth65Din implements EnumPersistente, TecladoLeiautePersistente {
	/**
	 * Codes do not follow declaration order; for example, L1_C2 is 59 and L2_C2 is 14. A key must
	 * therefore be found through fromInt, not by arithmetic on codigo or the code.
	 */
	L1_C1("L1 C1", 1, 0),
	L1_C2("L1 C2", 59, 1),
	L1_C3("L1 C3", 60, 2),
	
	L1_C4("L1 C4", 64, 3),
	L1_C5("L1 C5", 67, 4),
	L1_C6("L1 C6", 68, 5),
	
	L1_C7("L1 C7", 87, 6),
	L1_C8("L1 C8", 88, 7),
	L1_C9("L1 C9", 53, 8),
	L1_C10("L1 C10", 30, 9),
	L1_C11("L1 C11", 48, 10),
	L1_C12("L1 C12", 32, 11),
	L1_C13("L1 C13", 18, 12),
	
	L2_C1("L2 C1", 41, 13),
	L2_C2("L2 C2", 14, 14),
	L2_C3("L2 C3", 29, 15),
	L2_C4("L2 C4", 56, 16),
	L2_C5("L2 C5", 21, 17),
	L2_C6("L2 C6", 8, 18),
	L2_C7("L2 C7", 9, 19),
	L2_C8("L2 C8", 10, 20),
	L2_C9("L2 C9", 55, 21),
	L2_C10("L2 C10", 33, 22),
	L2_C11("L2 C11", 34, 23),
	L2_C12("L2 C12", 35, 24),
	L2_C13("L2 C13", 23, 25),
	
	L3_C1("L3 C1", 77, 26),
	L3_C2("L3 C2", 63, 27),
	L3_C3("L3 C3", 65, 28),
	L3_C4("L3 C4", 72, 29),
	L3_C5("L3 C5", 45, 30),
	L3_C6("L3 C6", 5, 31),
	L3_C7("L3 C7", 6, 32),
	L3_C8("L3 C8", 7, 33),
	L3_C9("L3 C9", 51, 34),
	L3_C10("L3 C10", 36, 35),
	L3_C11("L3 C11", 37, 36),
	L3_C12("L3 C12", 38, 37),
	L3_C13("L3 C13", 50, 38),
	
	L4_C1("L4 C1", 75, 39),
	L4_C2("L4 C2", 62, 40),
	L4_C3("L4 C3", 57, 41),
	
	L4_C4("L4 C4", 80, 42),
	L4_C5("L4 C5", 17, 43),
	L4_C6("L4 C6", 2, 44),
	L4_C7("L4 C7", 3, 45),
	L4_C8("L4 C8", 4, 46),
	L4_C9("L4 C9", 78, 47),
	L4_C10("L4 C10", 24, 48),
	L4_C11("L4 C11", 25, 49),
	L4_C12("L4 C12", 16, 50),
	L4_C13("L4 C13", 19, 51),

	L5_C1("L5 C1", 42, 52),
	L5_C2("L5 C2", 61, 53),
	L5_C3("L5 C3", 46, 54),
	
	L5_C4("L5 C4", 49, 55),
	L5_C5("L5 C5", 31, 56),
	L5_C6("L5 C6", 11, 57),
	L5_C7("L5 C7", 12, 58),
	L5_C8("L5 C8", 52, 59),
	L5_C9("L5 C9", 28, 60),
	L5_C10("L5 C10", 20, 61),
	L5_C11("L5 C11", 22, 62),
	L5_C12("L5 C12", 47, 63),
	L5_C13("L5 C13", 44, 64);

	
	private int codigo;
	
	private int[] codigoArray;

	private String descricao;
	
	private int keyCode;

	TecladoFourth65Din(final String descricao) {
		this.descricao = descricao;
	}

	/**
	 * With a single trailing int Java prefers the fixed-arity constructor below, so no constant
	 * here reaches this one and codigoArray stays null.
	 */
	TecladoFourth65Din(final String descricao, final int keyCode, final int ... codigo) {
		this.codigoArray = codigo;
		this.descricao = descricao;
		this.keyCode = keyCode;
	}

	TecladoFourth65Din(final String descricao, final int keyCode, final int codigo) {
		this.codigo = codigo;
		this.descricao = descricao;
		this.keyCode = keyCode;
	}

	/**
	 * Linear scan over values(); the first constant whose keyCode matches is returned, and null
	 * when there is none. For example, fromInt(65) returns L3_C3.
	 */
	public static TecladoFourth65Din fromInt(final int keyCode) {
		for (final TecladoFourth65Din tecla : TecladoFourth65Din.values()) {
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

	/**
	 * Returns null unless setCodigoArreay has been called on this constant.
	 */
	@Override
	public int[] getCodigoArray() {
		return codigoArray;
	}

	/**
	 * The array is stored on the shared constant, so it is visible to every user of this key.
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
	 * Changes which constant fromInt returns for this value; if another key already holds that
	 * code, the one declared earlier is found first.
	 */
	public void setkeyCode(final int keyCode) {
		this.keyCode = keyCode;
	}
}
