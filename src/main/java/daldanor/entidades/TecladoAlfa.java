/*
 * Lists the keys of an alphanumeric keyboard layout as enum constants. Each constant carries a
 * display label, a key code and a position number codigo, which runs from 0 to 59 in declaration
 * order. Getters expose these values through the implemented interfaces. Two setters replace the
 * key code or attach an int array at run time, and each constant is a single shared instance, so
 * such changes reach every caller.
 */
package daldanor.entidades;

import daldanor.common.persistance.EnumPersistente;
import daldanor.common.persistance.TecladoLeiautePersistente;

public enum TecladoAlfa implements EnumPersistente, TecladoLeiautePersistente {

	/**
	 * Key codes repeat here: UNDERLINE and TIL both use 0, the two ENTER keys use 13, the two CTRL
	 * keys use 17, BARRA and BARRANUMPAD use 191, and VIRGULA and VIRGULANUMPAD use 188. A key
	 * code alone therefore cannot tell these keys apart.
	 */
	ESC("ESC", 27, 0), ASPAS("''", 222, 1), UNDERLINE("_", 0, 2), IGUAL("=", 187, 3), BACKSPACE("<-", 8, 4), BARRA("/", 191, 5), ASTERISCO("*", 106, 6), HIFEN("-", 109, 7), TAB("TAB",
			9, 8), Q("Q", 81, 9), W("W", 87, 10), E("E", 69, 11), R("R", 82, 12), T("T", 84, 13), Y("Y", 89, 14), U("U", 85, 15), I("I", 73, 16), O("O", 79, 17), P("P", 80,
			18), ACENTOGRAVE("'", 192, 19), ABRECOLCHETE("[", 219, 20), ENTER55("ENTER", 13, 21), MAIS("+", 107, 22), FIXA("FIXA", 20, 23), A("A", 65, 24), S("S", 83, 25), D("D",
					68, 26), F("F", 70, 27), G("G", 71, 28), H("H", 72, 29), J("J", 74, 30), K("K", 75, 31), L("L", 76, 32), CEDILHA("Ç", 199, 33), TIL("~", 0, 34), FECHACOLCHETE(
							"]", 221, 35), PONTONUMPAD(".", 110, 36), SHIFTLEFT("SHIFT", 16, 37), BARRAINVERTIDA("\\", 220, 38), Z("Z", 90, 39), X("X", 88, 40), C("C", 67, 41), V(
									"V", 86, 42), B("B", 66, 43), N("N", 78, 44), M("M", 77, 45), VIRGULA(",", 188, 46), PONTO(".", 190, 47), PONTOVIRGULA(";", 186, 48), BARRANUMPAD("/",
											191, 49), ENTER104("ENTER", 13, 50), CTRLLEFT("CTRL", 17, 51), WINLEFT("WIN", 91, 52), ALT("ALT", 18, 53), BARRAESPACO("BACK", 32, 54), ALTGR(
													"ALT GR", 225, 55), WINRIGHT("WIN", 92, 56), OPCOES("OPCOES", 93, 57), CRTLRIGHT("CTRL", 17, 58), VIRGULANUMPAD(",", 188, 59),;
	private int codigo;
	private int[] codigoArray;
	private String descricao;
	private int keyCode;

	private TecladoAlfa(String descricao) {
		this.descricao = descricao;
	}

	private TecladoAlfa(String descricao, int keyCode, int... codigo) {
		this.codigoArray = codigo;
		this.descricao = descricao;
		this.keyCode = keyCode;
	}

	/**
	 * Every constant passes one String and exactly two ints, and Java prefers this fixed-arity
	 * constructor over the varargs one. So codigo is set, and codigoArray stays null until
	 * setCodigoArreay runs.
	 */
	private TecladoAlfa(String descricao, int keyCode, int codigo) {
		this.codigo = codigo;
		this.descricao = descricao;
		this.keyCode = keyCode;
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
