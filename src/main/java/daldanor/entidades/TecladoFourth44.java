/*
 * Describes a 44-key grid as constants L1_C1 through L4_C11, in four groups of eleven. Each
 * constant has a label that spells its name with a space, a key code and a position number codigo
 * from 0 to 43 in declaration order. fromInt maps a key code back to its constant, and setkeyCode
 * changes a shared constant for all callers.
 */
package daldanor.entidades;

import daldanor.common.persistance.EnumPersistente;
import daldanor.common.persistance.TecladoLeiautePersistente;

public enum TecladoFourth44 implements EnumPersistente, TecladoLeiautePersistente {
	/**
	 * Every key code in this grid is distinct, so fromInt finds at most one match; only L4_C9
	 * holds 0.
	 */
	L1_C1("L1 C1", 27, 0), L1_C2("L1 C2", 55, 1), L1_C3("L1 C3", 56, 2), L1_C4("L1 C4", 57, 3), L1_C5("L1 C5", 106, 4), L1_C6("L1 C6", 65,
			5), L1_C7("L1 C7", 66, 6), L1_C8("L1 C8", 67, 7), L1_C9("L1 C9", 68, 8), L1_C10("L1 C10", 69, 9), L1_C11("L1 C11", 70,
					10), L2_C1("L2 C1", 71, 11), L2_C2("L2 C2", 52, 12), L2_C3("L2 C3", 53, 13), L2_C4("L2 C4", 54, 14), L2_C5("L2 C5", 72,
							15), L2_C6("L2 C6", 73, 16), L2_C7("L2 C7", 74, 17), L2_C8("L2 C8", 76, 18), L2_C9("L2 C9", 77, 19), L2_C10("L2 C10", 78,
									20), L2_C11("L2 C11", 79, 21), L3_C1("L3 C1", 80, 22), L3_C2("L3 C2", 49, 23), L3_C3("L3 C3", 50, 24), L3_C4("L3 C4", 51,
											25), L3_C5("L3 C5", 81, 26), L3_C6("L3 C6", 82, 27), L3_C7("L3 C7", 83, 28), L3_C8("L3 C8", 84, 29), L3_C9("L3 C9", 85,
													30), L3_C10("L3 C10", 86, 31), L3_C11("L3 C11", 88, 32), L4_C1("L4 C1", 16, 33), L4_C2("L4 C2", 48, 34), L4_C3("L4 C3",
															45, 35), L4_C4("L4 C4", 46, 36), L4_C5("L4 C5", 10, 37), L4_C6("L4 C6", 89, 38), L4_C7("L4 C7", 87, 39), L4_C8("L4 C8", 75,
																	40), L4_C9("L4 C9", 0, 41), L4_C10("L4 C10", 47, 42), L4_C11("L4 C11", 90, 43);

	private int codigo;
	private int[] codigoArray;
	private String descricao;
	private int keyCode;

	private TecladoFourth44(String descricao) {
		this.descricao = descricao;
	}

	private TecladoFourth44(String descricao, int keyCode, int... codigo) {
		this.codigoArray = codigo;
		this.descricao = descricao;
		this.keyCode = keyCode;
	}

	private TecladoFourth44(String descricao, int keyCode, int codigo) {
		this.codigo = codigo;
		this.descricao = descricao;
		this.keyCode = keyCode;
	}

	/**
	 * Linear scan over values(). It returns null for any code not in the grid, such as -1 or 200,
	 * so callers must handle null.
	 */
	public static TecladoFourth44 fromInt(int keyCode) {
		for (TecladoFourth44 tecla : TecladoFourth44.values()) {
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
		return this.codigoArray;
	}

	public void setCodigoArreay(int... codigoArray) {
		this.codigoArray = codigoArray;
	}

	@Override
	public String getDescricao() {
		return this.descricao;
	}

	@Override
	public int getKeyCode() {
		return this.keyCode;
	}

	public void setkeyCode(int keyCode) {
		this.keyCode = keyCode;
	}

}
