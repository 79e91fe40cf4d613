/*
 * Maps each key of a full-size keyboard layout to a display label, a key code and a position
 * number codigo, which runs from 0 to 131 in declaration order. Its key codes form their own
 * numbering even where constant names match TecladoConvencional; for example, ESC holds 111 here
 * and 27 there. fromInt turns a key code back into a constant by a linear scan of values(), so its
 * answer depends on both declaration order and the mutable keyCode that setkeyCode writes. Every
 * constant goes through the three-argument constructor, so codigoArray starts null until a setter
 * fills it.
 */
package daldanor.entidades;

import daldanor.common.persistance.EnumPersistente;
import daldanor.common.persistance.TecladoLeiautePersistente;

public enum TecladoAndroid implements EnumPersistente, TecladoLeiautePersistente {

	/**
	 * Key codes are not unique here. S and BARRANUMPAD both use 47. The two CTRL keys share 17, and
	 * PAGEUP and BARRAINVERTIDA share 92. FECHACOLCHETE and PAGEDOWN share 93, and ABRECOLCHETE
	 * and WINLEFT share 91. Every NOxxx entry and TIL use -1. fromInt returns only the first of
	 * any such group.
	 */
	ESC("ESC", 111, 0), NO01("NO01", -1, 1), F1("F1", 131, 2), F2("F2", 132, 3), F3("F3", 133, 4), F4("F4", 134, 5), F5("F5", 135, 6), F6("F6",
			136, 7), F7("F7", 137, 8), F8("F8", 138, 9), F9("F9", 139, 10), F10("F10", 140, 11), F11("F11", 141, 12), F12("F12", 142, 13), NO14(
					"NO14", -1, 14), NOPRINT("PRINT", -1, 15), SCROLL("SCROLL", 116, 16), PAUSE("PAUSE", 121, 17), NO018("NO018", -1, 18), NO019(
							"NO019", -1, 19), NO020("NO020", -1, 20), NO021("NO021", -1, 21), ASPAS("''", 222, 22), UM("1", 8, 23), DOIS("2", 9, 24), TRES(
									"3", 10, 25), QUATRO("4", 11, 26), CINCO("5", 12, 27), SEIS("6", 13, 28), SETE("7", 14, 29), OITO("8", 15,
											30), NOVE("9", 16, 31), ZERO("0", 7, 32), UNDERLINE("_", 69, 33), IGUAL("=", 70, 34), NO035("NO22", -1, 35), BACKSPACE(
													"<-", 67, 36), INSERT("INSERT", 155, 37), HOME("HOME", 122, 38), PAGEUP("PAGE UP", 92, 39), NUMLOCK(
															"NUM LOCK", 143, 40), BARRA("/", 154, 41), ASTERISCO("*", 106, 42), HIFEN("-",
																	109, 43), TAB("TAB", 61, 44), NO045("NO045", -1, 45), Q("Q", 45, 46), W("W", 51, 47), E("E", 33, 48), R(
																			"R", 46, 49), T("T", 48, 50), Y("Y", 53, 51), U("U", 49, 52), I("I", 37,
																					53), O("O", 43, 54), P("P", 44, 55), ACENTOGRAVE("'", 192, 56), ABRECOLCHETE(
																							"[", 91, 57), ENTER55("ENTER", 66, 58), DELETE("DELETE", 127, 59), END("END",
																									35, 60), PAGEDOWN("PAGE DOWN", 93, 61), SETENUMPAD("Sete", 151,
																											62), OITONUMPAD("Oito", 152, 63), NOVENUMPAD("Nove", 153,
																													64), MAIS("+", 107, 65), FIXA("CAPS", 20, 66), NO067("NO067", -1, 67), A("A", 29, 68), S("S", 47,
																															69), D("D", 32, 70), F("F", 34, 71), G("G", 35, 72), H("H", 36,
																																	73), J("J", 38, 74), K("K", 39, 75), L("L", 40, 76), CEDILHA("Ç", 186, 77), TIL("~", -1,
																																			78), FECHACOLCHETE("]", 93, 79), NO080("NO080", -1, 80), NO081("NO081", -1, 81), NO082("NO082", -1, 82), NO083("NO083", -1, 83), QUATRONUMPAD("Quatro", 148,
																																					84), CINCONUMPAD(
																																							"Cinco", 149,
																																							85), SEISNUMPAD("Seis", 150, 86), PONTONUMPAD(".",
																																									159, 87), SHIFTLEFT("SHIFT", 59, 88), BARRAINVERTIDA("\\", 92, 89), Z(
																																											"Z", 54, 90), X("X", 52, 91), C(
																																													"C", 31, 92), V("V", 50, 93), B("B", 30, 94), N(
																																															"N", 42, 95), M("M", 41, 96), VIRGULA(",", 55, 97), PONTO(
																																																	".", 56, 98), PONTOVIRGULA(
																																																			";", 74, 99), BARRANUMPAD(
																																																					"/", 47, 100), NO101("NO101",
																																																							-1, 101), SHIFT(
																																																									"SHIFT",
																																																									60, 102), NO103(
																																																											"NO103",
																																																											-1,
																																																											103), UPARROW(
																																																													"UP ARROW",
																																																													19,
																																																													104), NO105(
																																																															"NO105",
																																																															-1,
																																																															105), UMNUMPAD(
																																																																	"Um",
																																																																	145,
																																																																	106), DOISNUMPAD(
																																																																			"Dois",
																																																																			146,
																																																																			107), TRESNUMPAD(
																																																																					"Tres",
																																																																					147,
																																																																					108), ENTER104(
																																																																							"ENTER",
																																																																							160,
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
																																																																																																							21,
																																																																																																							125), DOWNARROW(
																																																																																																									"DOWN ARROW",
																																																																																																									20,
																																																																																																									126), RIGHTARROW(
																																																																																																											"RIGHT ARROW",
																																																																																																											22,
																																																																																																											127), NO128(
																																																																																																													"NO128",
																																																																																																													-1,
																																																																																																													128), ZERONUMPAD(
																																																																																																															"Zero",
																																																																																																															144,
																																																																																																															129), DELNUMPAD(
																																																																																																																	",",
																																																																																																																	158,
																																																																																																																	130), NO131(
																																																																																																																			"NO131",
																																																																																																																			-1,
																																																																																																																			131),;
	/**
	 * Position number passed as a literal third argument, not taken from ordinal(). It matches the
	 * declaration index (ESC 0, NO01 1, through NO131 131) only while constants are added or moved
	 * together with renumbering.
	 */
	private int codigo;
	/**
	 * Only the varargs constructor or setCodigoArreay can fill this. Every declared constant uses
	 * the three-int constructor, so getCodigoArray returns null until a caller sets it.
	 */
	private int[] codigoArray;
	/**
	 * Label shown for the key. It is not unique: there are two SHIFT, two CTRL, two WIN and two
	 * ENTER labels, and "." and "/" each appear twice, so it cannot serve as a lookup key.
	 */
	private String descricao;
	/**
	 * Compared by fromInt. Besides the shared codes listed above the constants, END and G both
	 * hold 35, FIXA and DOWNARROW both hold 20, and D and BARRAESPACO both hold 32. WINRIGHT also
	 * joins PAGEUP and BARRAINVERTIDA on 92. In each group fromInt returns the constant declared
	 * first, so fromInt(32) gives D, not BARRAESPACO.
	 */
	private int keyCode;

	private TecladoAndroid(String descricao) {
		this.descricao = descricao;
	}

	/**
	 * Java picks this constructor only when the argument count is not exactly three, because
	 * overload resolution tries fixed-arity candidates first. When it runs, codigo stays 0 and the
	 * ints go into codigoArray.
	 */
	private TecladoAndroid(String descricao, int keyCode, int... codigo) {
		this.codigoArray = codigo;
		this.descricao = descricao;
		this.keyCode = keyCode;
	}

	/**
	 * Chosen for every constant, since each one passes one String and two ints.
	 */
	private TecladoAndroid(String descricao, int keyCode, int codigo) {
		this.codigo = codigo;
		this.descricao = descricao;
		this.keyCode = keyCode;
	}

	@Override
	public int getCodigo() {
		// Returns the stored position number, not a key code; for example, PAGEUP gives 39 while
		// its key code is 92.
		return codigo;
	}

	@Override
	public int[] getCodigoArray() {
		// Returns the stored array itself, so a caller that writes into it changes the constant
		// for the whole program.
		return this.codigoArray;
	}

	/**
	 * Replaces the array on this shared constant, keeping the passed array rather than a copy.
	 * Calling it with no arguments stores an empty array, not null.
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
		// fromInt reads this for every constant, so a value changed through setkeyCode takes
		// effect on the next lookup.
		return this.keyCode;
	}

	/**
	 * Scans in declaration order and returns the first constant whose key code matches, even
	 * though the parameter is named codigo. For example, fromInt(47) gives S, never BARRANUMPAD.
	 * fromInt(-1) gives NO01. A code with no match returns null, so
	 * callers must handle null.
	 */
	public static TecladoAndroid fromInt(int codigo) {
		// values() returns a fresh array of the constants in declaration order on each call, so
		// every lookup allocates and walks up to 132 entries.
		for (TecladoAndroid tecla : TecladoAndroid.values()) {
			if (tecla.getKeyCode() == codigo) {
				return tecla;
			}
		}
		// Reached for any code that no constant holds, for instance 0 or 200. It is also reached
		// when setkeyCode has moved the only holder of a code to another value.
		return null;
	}

	/**
	 * Changes the key code of a shared constant for every user at once, which can change what
	 * fromInt returns. For example, after ESC.setkeyCode(35), fromInt(35) returns ESC instead of
	 * END, because ESC is declared first.
	 */
	public void setkeyCode(int keyCode) {
		this.keyCode = keyCode;
	}
}
