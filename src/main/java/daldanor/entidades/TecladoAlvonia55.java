/*
 * Enumerates sixty keys of a keyboard layout, each pairing a label, a key code and a position
 * index running from 0 to 59 in declaration order, ten per row. fromInt maps a key code back to
 * its key by scanning the constants. The setters change a constant's state for the whole program,
 * so they also change what fromInt and the getters return.
 */
package daldanor.entidades;

import daldanor.common.persistance.EnumPersistente;
import daldanor.common.persistance.TecladoLeiautePersistente;

public enum TecladoAlvonia55 implements EnumPersistente, TecladoLeiautePersistente {
	
	L1_C1("L1 C1", 249, 0),
	L1_C2("L1 C2", 81, 1),
	L1_C3("L1 C3", 87, 2),
	
	L1_C4("L1 C4", 69, 3),
	L1_C5("L1 C5", 82, 4),
	L1_C6("L1 C6", 84, 5),
	
	/**
	 * These keys share key code -1, so fromInt(-1) returns NO01, the first of them declared.
	 */
	NO01("NO_L1_C7", -1, 6),
	NO02("NO_L1_C8", -1, 7),
	NO03("NO_L1_C9", -1, 8),
	NO04("NO_L1_C10", -1, 9),
	
	L2_C1("L2 C1", 250, 10),
	L2_C2("L2 C2", 89, 11),
	L2_C3("L2 C3", 85, 12),
	
	L2_C4("L2 C4", 73, 13),
	L2_C5("L2 C5", 79, 14),
	L2_C6("L2 C6", 80, 15),
	
	NP_L1_C1("NP L1 C1", 111, 16),
	NP_L1_C2("NP L1 C2", 106, 17),
	NP_L1_C3("NP L1 C3", 109, 18),
	NP_L1_C4("NP L1 C4", 107, 19),
	
	L3_C1("L3 C1", 251, 20),
	L3_C2("L3 C2", 65, 21),
	L3_C3("L3 C3", 83, 22),
	
	L3_C4("L3 C4", 68, 23),
	L3_C5("L3 C5", 70, 24),
	L3_C6("L3 C6", 71, 25),
	
	NP_SETE("Sete", 55, 26),
	NP_OITO("Oito", 56, 27),
	NP_NOVE("Nove", 57, 28),
	NP_ANULA("Anula", 27, 29),
	
	L4_C1("L4 C1", 252, 30),
	L4_C2("L4 C2", 72, 31),
	L4_C3("L4 C3", 74, 32),
	
	L4_C4("L4 C4", 75, 33),
	L4_C5("L4 C5", 76, 34),
	L4_C6("L4 C6", 0, 35),
	
	NP_QUATRO("Quatro", 52, 36),
	NP_CINCO("Cinco", 53, 37),
	NP_SEIS("Seis", 54, 38),
	NP_LIMPA("Anula", 8, 39),

	L5_C1("L5 C1", 257, 40),
	L5_C2("L5 C2", 90, 41),
	L5_C3("L5 C3", 88, 42),
	
	L5_C4("L5 C4", 67, 43),
	L5_C5("L5 C5", 86, 44),
	L5_C6("L5 C6", 66, 45),
	
	NP_UM("Um", 49, 46),
	NP_DOIS("Dois", 50, 47),
	NP_TRES("Tres", 51, 48),
	NP_ENTRA("Entra", 10, 49),

	L6_C1("L6 C1", 248, 50),
	L6_C2("L6 C2", 78, 51),
	L6_C3("L6 C3", 77, 52),
	
	L6_C4("L6 C4", 244, 53),
	L6_C5("L6 C5", 246, 54),
	L6_C6("L6 C6", 259, 55),
	
	NP_DOUBLEZERO("00", -1, 56),
	NP_ZERO("Zero", 48, 57),
	NP_VIRGULA("NP L5 C3", 108, 58),

	NO05("NO_L5_C4", -1, 59);

	private int codigo;
	
	private int[] codigoArray;

	private String descricao;
	
	private int keyCode;

	TecladoAlvonia55(final String descricao) {
		this.descricao = descricao;
	}

	/**
	 * No constant uses this constructor: a three-argument call matches the exact int constructor
	 * before varargs, so each constant sets codigo and leaves codigoArray null.
	 */
	TecladoAlvonia55(final String descricao, final int keyCode, final int ... codigo) {
		this.codigoArray = codigo;
		this.descricao = descricao;
		this.keyCode = keyCode;
	}

	TecladoAlvonia55(final String descricao, final int keyCode, final int codigo) {
		this.codigo = codigo;
		this.descricao = descricao;
		this.keyCode = keyCode;
	}

	/**
	 * Returns the first constant in declaration order whose current key code matches, or null when
	 * none does; for example 65 gives L3_C2.
	 */
	public static TecladoAlvonia55 fromInt(final int keyCode) {
		for (final TecladoAlvonia55 tecla : TecladoAlvonia55.values()) {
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
	 * Replaces the array held by the shared constant, which getCodigoArray then returns.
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
	 * Changes the value fromInt matches against for every user of this constant.
	 */
	public void setkeyCode(final int keyCode) {
		this.keyCode = keyCode;
	}
}
