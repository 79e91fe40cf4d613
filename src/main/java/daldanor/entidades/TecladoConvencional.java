/*
 * Maps each of 132 positions of a full-size keyboard layout to a display label, a key code and a
 * position number codigo from 0 to 131. Positions without a key are held by NO-prefixed constants
 * whose key code is -1. fromInt reverses the mapping by scanning values() for the first constant
 * whose key code matches, so its answer depends on both declaration order and any change made
 * through setkeyCode. The two setters write to enum constants, which are single shared instances,
 * so their effects reach every caller.
 */
package daldanor.entidades;

import daldanor.common.persistance.EnumPersistente;
import daldanor.common.persistance.TecladoLeiautePersistente;

public enum TecladoConvencional implements EnumPersistente, TecladoLeiautePersistente {

	/**
	 * Key codes repeat: ENTER55 and ENTER104 share 10, BARRA and BARRANUMPAD share 47, SHIFTLEFT
	 * and SHIFT share 16, and CTRLLEFT and CRTLRIGHT share 17. ABRECOLCHETE and WINLEFT share 91,
	 * BARRAINVERTIDA and WINRIGHT share 92, and every NO-prefixed constant and TIL use -1.
	 * PONTONUMPAD is the only constant with code 0. The third argument equals the declaration
	 * index, from ESC 0 to NO131 131, so inserting a constant means renumbering all that follow.
	 */
	ESC("ESC", 27, 0), NO01("NO01", -1, 1), F1("F1", 112, 2), F2("F2", 113, 3), F3("F3", 114, 4), F4("F4", 115, 5), F5("F5", 116, 6), F6("F6",
			117, 7), F7("F7", 118, 8), F8("F8", 119, 9), F9("F9", 120, 10), F10("F10", 121, 11), F11("F11", 122, 12), F12("F12", 123, 13), NO14(
					"NO14", -1, 14), NOPRINT("PRINT", -1, 15), SCROLL("SCROLL", 145, 16), PAUSE("PAUSE", 19, 17), NO018("NO018", -1, 18), NO019("NO019",
							-1, 19), NO020("NO020", -1, 20), NO021("NO021", -1, 21), ASPAS("''", 222, 22), UM("1", 49, 23), DOIS("2", 50, 24), TRES("3", 51,
									25), QUATRO("4", 52, 26), CINCO("5", 53, 27), SEIS("6", 54, 28), SETE("7", 55, 29), OITO("8", 56, 30), NOVE("9", 57,
											31), ZERO("0", 48, 32), TRACO("-", 45, 33), IGUAL("=", 61, 34), NO035("NO22", -1, 35), BACKSPACE("<-", 8,
													36), INSERT("INSERT", 155, 37), HOME("HOME", 36, 38), PAGEUP("PAGE UP", 33, 39), NUMLOCK("NUM LOCK",
															144, 40), BARRA("/", 47, 41), ASTERISCO("*", 106, 42), HIFEN("-", 109, 43), TAB("TAB", 9,
																	44), NO045("NO045", -1, 45), Q("Q", 81, 46), W("W", 87, 47), E("E", 69, 48), R("R", 82,
																			49), T("T", 84, 50), Y("Y", 89, 51), U("U", 85, 52), I("I", 73, 53), O("O",
																					79, 54), P("P", 80, 55), ACENTOGRAVE("'", 192, 56), ABRECOLCHETE("[",
																							91, 57), ENTER55("ENTER", 10, 58), DELETE("DELETE", 127, 59), END(
																									"END", 35, 60), PAGEDOWN("PAGE DOWN", 34, 61), SETENUMPAD("Sete",
																											103, 62), OITONUMPAD("Oito", 104, 63), NOVENUMPAD(
																													"Nove", 105, 64), MAIS("+", 107, 65), FIXA("CAPS",
																															20, 66), NO067("NO067", -1, 67), A("A", 65,
																																	68), S("S", 83, 69), D("D", 68, 70), F("F",
																																			70, 71), G("G", 71, 72), H("H", 72,
																																					73), J("J", 74, 74), K("K", 75, 75), L("L", 76, 76), CEDILHA("Ç",
																																							186, 77), TIL("~", -1, 78), FECHACOLCHETE("]", 93, 79), NO080("NO080",
																																									-1, 80), NO081("NO081", -1, 81), NO082("NO082", -1, 82), NO083(
																																											"NO083", -1, 83), QUATRONUMPAD("Quatro", 100, 84), CINCONUMPAD(
																																													"Cinco", 101,
																																													85), SEISNUMPAD(
																																															"Seis", 102, 86), PONTONUMPAD(
																																																	".", 0, 87), SHIFTLEFT(
																																																			"SHIFT", 16, 88), BARRAINVERTIDA(
																																																					"\\", 92,
																																																					89), Z("Z", 90, 90), X(
																																																							"X", 88,
																																																							91), C("C", 67, 92), V(
																																																									"V", 86,
																																																									93), B(
																																																											"B", 66,
																																																											94), N(
																																																													"N", 78,
																																																													95), M(
																																																															"M", 77,
																																																															96), VIRGULA(
																																																																	",", 44,
																																																																	97), PONTO(
																																																																			".", 46,
																																																																			98), PONTOVIRGULA(
																																																																					";", 59,
																																																																					99), BARRANUMPAD(
																																																																							"/", 47,
																																																																							100), NO101(
																																																																									"NO101",
																																																																									-1,
																																																																									101), SHIFT(
																																																																											"SHIFT",
																																																																											16,
																																																																											102), NO103(
																																																																													"NO103",
																																																																													-1,
																																																																													103), UPARROW(
																																																																															"UP ARROW",
																																																																															38,
																																																																															104), NO105(
																																																																																	"NO105",
																																																																																	-1,
																																																																																	105), UMNUMPAD(
																																																																																			"Um",
																																																																																			97,
																																																																																			106), DOISNUMPAD(
																																																																																					"Dois",
																																																																																					98,
																																																																																					107), TRESNUMPAD(
																																																																																							"Tres",
																																																																																							99,
																																																																																							108), ENTER104(
																																																																																									"ENTER",
																																																																																									10,
																																																																																									109), CTRLLEFT(
																																																																																											"CTRL",
																																																																																											17,
																																																																																											110), NO111(
																																																																																													"NO111",
																																																																																													-1,
																																																																																													111), WINLEFT(
																																																																																															"WIN",
																																																																																															91,
																																																																																															112), ALT(
																																																																																																	"ALT",
																																																																																																	18,
																																																																																																	113), BARRAESPACO(
																																																																																																			" ",
																																																																																																			32,
																																																																																																			114), NO115(
																																																																																																					"NO115",
																																																																																																					-1,
																																																																																																					115), NO116(
																																																																																																							"NO116",
																																																																																																							-1,
																																																																																																							116), NO117(
																																																																																																									"NO117",
																																																																																																									-1,
																																																																																																									117), NO118(
																																																																																																											"NO118",
																																																																																																											-1,
																																																																																																											118), NO119(
																																																																																																													"NO119",
																																																																																																													-1,
																																																																																																													119), ALTGR(
																																																																																																															"ALT GR",
																																																																																																															65406,
																																																																																																															120), WINRIGHT(
																																																																																																																	"WIN",
																																																																																																																	92,
																																																																																																																	121), OPCOES(
																																																																																																																			"OPCOES",
																																																																																																																			525,
																																																																																																																			122), NO123(
																																																																																																																					"NO123",
																																																																																																																					-1,
																																																																																																																					123), CRTLRIGHT(
																																																																																																																							"CTRL",
																																																																																																																							17,
																																																																																																																							124), LEFTARROW(
																																																																																																																									"LEFT ARROW",
																																																																																																																									37,
																																																																																																																									125), DOWNARROW(
																																																																																																																											"DOWN ARROW",
																																																																																																																											40,
																																																																																																																											126), RIGHTARROW(
																																																																																																																													"RIGHT ARROW",
																																																																																																																													39,
																																																																																																																													127), NO128(
																																																																																																																															"NO128",
																																																																																																																															-1,
																																																																																																																															128), ZERONUMPAD(
																																																																																																																																	"Zero",
																																																																																																																																	96,
																																																																																																																																	129), DELNUMPAD(
																																																																																																																																			",",
																																																																																																																																			110,
																																																																																																																																			130), NO131(
																																																																																																																																					"NO131",
																																																																																																																																					-1,
																																																																																																																																					131),;

	/**
	 * Position number given as a literal third argument rather than taken from ordinal().
	 * getCodigo returns it, and it matches ordinal() only while the literals follow declaration
	 * order.
	 */
	private int codigo;
	/**
	 * Null for every constant as declared, since none of them goes through the varargs
	 * constructor; only setCodigoArreay fills it.
	 */
	private int[] codigoArray;
	/**
	 * Label for the key, and not unique: TRACO and HIFEN both read "-", PONTO and PONTONUMPAD both
	 * read ".", and the SHIFT, CTRL, WIN and ENTER pairs repeat as well.
	 */
	private String descricao;
	/**
	 * The value fromInt compares against; setkeyCode can change it after start.
	 */
	private int keyCode;

	private TecladoConvencional(String descricao) {
		this.descricao = descricao;
	}

	/**
	 * Selected only for an argument list other than one String plus exactly two ints, because Java
	 * resolves the fixed-arity constructor first. In that case codigo keeps its default of 0.
	 */
	private TecladoConvencional(String descricao, int keyCode, int... codigo) {
		this.codigoArray = codigo;
		this.descricao = descricao;
		this.keyCode = keyCode;
	}

	/**
	 * Used by all 132 constants; it does not touch codigoArray.
	 */
	private TecladoConvencional(String descricao, int keyCode, int codigo) {
		this.codigo = codigo;
		this.descricao = descricao;
		this.keyCode = keyCode;
	}

	@Override
	public int getCodigo() {
		// Position number, independent of the key code; for example, HOME gives 38 while its key
		// code is 36.
		return codigo;
	}

	@Override
	public int[] getCodigoArray() {
		// Returns the stored array itself, or null if setCodigoArreay was never called on this
		// constant.
		return this.codigoArray;
	}

	/**
	 * Stores the passed array on this shared constant without copying it, so later writes by the
	 * caller show through getCodigoArray. A call with no arguments stores an empty array.
	 */
	public void setCodigoArreay(int... codigoArray) {
		this.codigoArray = codigoArray;
	}

	@Override
	public String getDescricao() {
		return this.descricao;
	}

	@Override
	public int getKeyCode() {
		// Current key code, -1 for placeholder positions; fromInt compares the argument against
		// this value.
		return this.keyCode;
	}

	/**
	 * Scans constants in declaration order and returns the first whose key code equals the
	 * argument, even though the parameter is named codigo. Where codes repeat, the earlier
	 * constant wins: fromInt(10) gives ENTER55, never ENTER104, fromInt(91) gives ABRECOLCHETE
	 * rather than WINLEFT, and fromInt(-1) gives NO01. fromInt(0) gives PONTONUMPAD. A code that
	 * no constant holds, such as 200, returns null, so callers must check the result before use.
	 */
	public static TecladoConvencional fromInt(int codigo) {
		// values() builds a new array on each call, so each lookup allocates and costs up to 132
		// comparisons.
		for (TecladoConvencional tecla : TecladoConvencional.values()) {
			// Reads through getKeyCode, so a value set by setkeyCode is seen at once.
			if (tecla.getKeyCode() == codigo) {
				return tecla;
			}
		}
		// Reached when no constant matches, including a code whose only holder was moved away by
		// setkeyCode.
		return null;
	}

	/**
	 * Changes the key code of a single shared constant for the whole program and can change what
	 * fromInt returns. For example, after F1.setkeyCode(10), fromInt(10) returns F1 instead of
	 * ENTER55, since F1 is declared earlier.
	 */
	public void setkeyCode(int keyCode) {
		this.keyCode = keyCode;
	}
}
