/*
 * Gives each of 65 keys a display label, a keyboard code and a stored position number. Every
 * constant uses the (String, int, int) constructor, so codigo runs 0 to 64 in declaration order
 * and codigoArray stays null. fromInt maps an incoming code back to its key by a first-match scan
 * of values().
 */
package daldanor.entidades;

import daldanor.common.persistance.EnumPersistente;
import daldanor.common.persistance.TecladoLeiautePersistente;

public enum TecladoFourth65 implements EnumPersistente, TecladoLeiautePersistente {
	ESC("ESC", 192, 0),
	F1("F1", 193, 1),
	F2("F2", 194, 2),
	F6("F6", 97, 3),
	F9("F9", 98, 4),
	CANCITEM("CANC. ITEM", 99, 5),
	FUNCAO("FUNCAO", 100, 6),
	ANTERIOR("ANTE- RIOR", 101, 7),
	CONSPRECO("CONS. PRECO", 102, 8),
	LIVRE1("LIVRE 1", 103, 9),
	VENDEDOR("VENDE- DOR", 104, 10),
	DESCPERCENT("DESC %", 105, 11),
	DESCVALOR("DESC. VALOR", 106, 12),
	LIVRE2("LIVRE 2", 195, 13),
	LIVRE3("LIVRE 3", 196, 14),
	LIVRE4("LIVRE 4", 197, 15),
	LIVRE5("LIVRE 5", 39, 16),
	
	CANCUPOM("CANC. CUPOM", 61, 17),
	/**
	 * Digit keys carry the ASCII code of their digit: 55 to 57 here, 52 to 54 and 49 to 51 further
	 * down, and 48 for ZERO.
	 */
	SETE("7", 55, 18),
	OITO("8", 56, 19),
	NOVE("9", 57, 20),
	X("X", 92, 21),
	LIVRE6("LIVRE 6", 107, 22),
	LIVRE7("LIVRE 7", 108, 23),
	TICKET("TICKET", 109, 24),
	OUTROS("OUTROS", 110, 25),
	LIVRE8("LIVRE 8", 198, 26),
	ENTRAOPER("ENTRA OPER.", 199, 27),
	SAIOPER("SAI OPER.", 200, 28),
	UPARROW("UP ARROW", 44, 29),
	
	SEMCOD("SEM COD", 8, 30),
	QUATRO("4", 52, 31),
	CINCO("5", 53, 32),
	SEIS("6", 54, 33),
	VALOR("VALOR", 91, 34),
	LIVRE9("LIVRE 9", 111, 35),
	CARTAOPRE("CARTAO PRE", 112, 36),
	CARTAOCRED("CARTAO CRED", 113, 37),
	CARTAODEB("CARTAO DEB", 114, 38),
	LIVRE10("LIVRE 10", 201, 39),
	GAVETA("GAVETA", 202, 40),
	LIVRE11("LIVRE 11", 203, 41),
	DOWNARROW("DOWN ARROW", 96, 42),
	
	ALTPRECO("ALT. PRECO", 59, 43),
	UM("1", 49, 44),
	DOIS("2", 50, 45),
	TRES("3", 51, 46),
	SUBTOTAL("SUB TOTAL", 93, 47),
	LIVRE12("LIVRE12", 115, 48),
	LIVRE13("LIVRE13", 116, 49),
	CHEQUEPRAZO("CHEQUE PRAZO", 117, 50),
	CHEQUEVISTA("CHEQUE VISTA", 118, 51),
	
	/**
	 * SHIFT has keyCode 0, so fromInt(0) returns SHIFT.
	 */
	SHIFT("SHIFT", 0, 52),
	SANGRIA("SANGRIA", 9, 53),
	C("C", 32, 54),
	N("N", 27, 55),
	S("S", 47, 56),
	ZERO("0", 48, 57),
	DOUBLEZERO("00", 45, 58),
	PONTO(".", 46, 59),
	ENTRA("ENTRA", 13, 60),
	
	LIVRE14("LIVRE 14", 119, 61),
	LIVRE15("LIVRE 15", 120, 62),
	POS("POS", 121, 63),
	DINHEIRO("DINHEI- RO", 122, 64);
	
	
	private int codigo;
	
	private int[] codigoArray;

	private String descricao;
	
	private int keyCode;

	TecladoFourth65(final String descricao) {
		this.descricao = descricao;
	}

	/**
	 * Java chooses this overload only when codigo gets zero or several values; with exactly one it
	 * prefers the fixed-arity constructor, so every constant here leaves codigoArray null.
	 */
	TecladoFourth65(final String descricao, final int keyCode, final int ... codigo) {
		this.codigoArray = codigo;
		this.descricao = descricao;
		this.keyCode = keyCode;
	}

	TecladoFourth65(final String descricao, final int keyCode, final int codigo) {
		this.codigo = codigo;
		this.descricao = descricao;
		this.keyCode = keyCode;
	}

	/**
	 * Returns the first constant in declaration order whose current keyCode equals the argument,
	 * or null when none does. For example, fromInt(13) returns ENTRA and fromInt(300) returns
	 * null.
	 */
	public static TecladoFourth65 fromInt(final int keyCode) {
		for (final TecladoFourth65 tecla : TecladoFourth65.values()) {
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
	 * Writes to the shared constant, so the array becomes visible to every user of this key until
	 * it is replaced again.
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
	 * Changing a code also changes which constant fromInt returns for both the old and the new
	 * value. If two constants end up with the same code, the one declared earlier wins.
	 */
	public void setkeyCode(final int keyCode) {
		this.keyCode = keyCode;
	}
}
