/*
 * Defines on-screen keyboard keys, each with a numeric code and a display text. It offers lookups
 * by code, constant name and text, a digit test, a conversion to a single character, and two fixed
 * key lists built on first use. The lookups scan values() in declaration order and return null
 * when nothing matches, so a duplicated code or text resolves to the earlier constant.
 */
package daldanor.entidades;

import daldanor.common.persistance.EnumPersistente;
import daldanor.common.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Keys of the on-screen keyboard. Codes are not unique: 50 is used twice, so fromCodigo
 * returns the first one declared.
 */
public enum Tecla implements EnumPersistente {
	ZERO( 1, "0"), 
	UM( 2, "1"), 
	DOIS( 3, "2"), 
	TRES( 4, "3"), 
	QUATRO( 5, "4"), 
	CINCO( 6, "5"), 
	SEIS( 7, "6"), 
	SETE( 8, "7"), 
	OITO( 9, "8"), 
	NOVE(10, "9"), 
	PONTO(11, "."), 
	VEZES(12, "Vezes"), 
	ENTRA(13, "Enter"), 
	BALANCA(14, "Balança"), 
	ESC(15, "Esc"), 
	LIMPA(16, "Limpa"), 
	PERCENTUAL(17, "%"), 
	BACKSPACE(18, "BackSpace"), 
	A(19, "A"), 
	B(20, "B"), 
	C(21, "C"), 
	D(22, "D"), 
	E(23, "E"), 
	F(24, "F"), 
	G(25, "G"), 
	H(26, "H"), 
	I(27, "I"), 
	J(28, "J"), 
	K(29, "K"), 
	L(30, "L"), 
	M(31, "M"), 
	N(32, "N"), 
	O(33, "O"), 
	P(34, "P"), 
	Q(35, "Q"), 
	R(36, "R"), 
	S(37, "S"), 
	T(38, "T"), 
	U(39, "U"), 
	V(40, "V"), 
	X(41, "X"), 
	W(42, "W"), 
	Y(43, "Y"), 
	Z(44, "Z"), 
	UPARROW( 45, "Para Cima"), 
	DOWNARROW( 46, "Para Baixo"), 
	/**
	 * Codes here are out of sequence (48 before 47, ARROBA at 60), so declaration order is not
	 * code order.
	 */
	BARRAESPACO( 48, " "), 
	DOUBLEZERO( 47, "00"), 
	ARROBA(60, "@"), 
	UNDERLINE(49, "_"), 
	TRACO(50, "-"),
	UMNUMPAD( 51, "1"), 
	DOISNUMPAD( 52, "2"), 
	TRESNUMPAD( 53, "3"), 
	QUATRONUMPAD( 54, "4"), 
	CINCONUMPAD( 55, "5"), 
	SEISNUMPAD( 56, "6"), 
	SETENUMPAD( 57, "7"), 
	OITONUMPAD( 58, "8"), 
	NOVENUMPAD( 59, "9"), 
	ZERONUMPAD( 50, "0");

	private int codigo;
	private String descricao;
	
	private static List<Tecla> tecladoNumerico; 
	private static List<Tecla> tecladoTexto;
	
	private Tecla(int codigo, String descricao) {
		this.codigo = codigo;
		this.descricao = descricao;
	}
	
	/**
	 * Returns the first constant declared with the code, so 50 always yields TRACO.
	 */
	public static Tecla fromCodigo(int codigo) {
		for (Tecla val : Tecla.values())
			if (val.getCodigo() == codigo)
				return val;
		return null;
	}
	
	/**
	 * Matches the constant name, not descricao, ignoring case: "vezes" gives VEZES, while "Enter"
	 * gives null because the constant is ENTRA.
	 */
	public static Tecla fromTexto(String texto) {
		for (Tecla val : Tecla.values())
			if (val.toString().equalsIgnoreCase(texto))
				return val;
		return null;		
	}

	/**
	 * Exact, case-sensitive match on descricao. "1" is the text of both UM and UMNUMPAD, so it
	 * returns UM.
	 */
	public static Tecla fromDescricao(String texto) {
		for (Tecla val : Tecla.values())
			if (val.getDescricao().equals(texto))
				return val;
		return null;		
	}
	
	/**
	 * Counts both sets of digit keys, but neither DOUBLEZERO nor PONTO.
	 */
	public static boolean isNumero(Tecla tecla) {
		return Utils.in(tecla, new Object[] {ZERO, UM, DOIS, TRES, QUATRO, CINCO, SEIS, SETE, OITO, NOVE,
				      UMNUMPAD, DOISNUMPAD, TRESNUMPAD, QUATRONUMPAD, CINCONUMPAD,
				      SEISNUMPAD, SETENUMPAD, OITONUMPAD, NOVENUMPAD, ZERONUMPAD});
	}

	
	/**
	 * Keys without a single character fall to the default and return the char 0. These include
	 * VEZES, ENTRA, DOUBLEZERO, the arrows and BACKSPACE, and even PERCENTUAL, whose text is "%".
	 */
	public char toChar()  {
		switch (this) {
		  case ZERO : return '0';
          case UM : return '1';
          case DOIS : return '2';
          case TRES : return '3';
          case QUATRO : return '4';
		  case CINCO : return '5';
		  case SEIS : return '6';
		  case SETE : return '7';
  		  case OITO : return '8';
		  case NOVE : return '9';
		  case PONTO : return '.';
		  case A : return 'A';
		  case B : return 'B';
		  case C : return 'C';
		  case D : return 'D';
		  case E : return 'E';
		  case F : return 'F';
		  case G : return 'G';
		  case H : return 'H';
		  case I : return 'I';
		  case J : return 'J';
		  case K : return 'K';
		  case L : return 'L';
		  case M : return 'M';
		  case N : return 'N';
		  case O : return 'O';
		  case P : return 'P';
		  case Q : return 'Q';
		  case R : return 'R';
		  case S : return 'S';
		  case T : return 'T';
		  case U : return 'U';
		  case V : return 'V';
		  case X : return 'X';
		  case W : return 'W';
		  case Y : return 'Y';
		  case Z : return 'Z';
		  case BARRAESPACO : return ' ';
		  case ARROBA : return '@';
		  case UNDERLINE : return '_';
		  case TRACO : return '-';
		  case UMNUMPAD : return '1';
		  case DOISNUMPAD : return '2';
		  case TRESNUMPAD : return '3';
		  case QUATRONUMPAD : return '4';
          case CINCONUMPAD : return '5'; 
		  case SEISNUMPAD : return '6';
		  case SETENUMPAD : return '7';
		  case OITONUMPAD : return '8';
		  case NOVENUMPAD : return '9';
		  case ZERONUMPAD : return '0';
		  default : return (char) 0;
		}
	}
	
	
	
	public int getCodigo() {
		return codigo;
	}
	
	public String getDescricao() {
		return descricao;
	}

	/**
	 * Built on the first call; later calls return the same ArrayList, so a caller that edits it
	 * changes the list every other caller sees. It holds 13 keys: 1 to 9, then point, 0, double
	 * zero and backspace.
	 */
	public static List<Tecla> getTecladoNumerico() {
		if (tecladoNumerico == null) {
			tecladoNumerico = new ArrayList<Tecla>( Arrays.asList( 
					new Tecla[] {UM, DOIS, TRES,
 					             	QUATRO, CINCO, SEIS,
 						       	    SETE, OITO, NOVE,
 						       	    PONTO, ZERO, DOUBLEZERO, BACKSPACE} ));
		}
		return tecladoNumerico;
	}

	/**
	 * Same one-time build and shared list. It holds the ten digits, 1 to 9 then 0, followed by the
	 * 26 letters in QWERTY row order, with no space, point or symbol keys.
	 */
	public static List<Tecla> getTecladoTexto() {
		if (tecladoTexto == null) {
			tecladoTexto = new ArrayList<Tecla>( Arrays.asList(
					new Tecla[] {UM, DOIS, TRES,
			                     QUATRO, CINCO, SEIS,
			 				     SETE, OITO, NOVE,
			 				     ZERO, Q, W, E, R, T, Y, U,
			 				     I, O, P, A, S, D, F, G, H, J,
			 				     K, L, Z, X, C, V, B, N, M } ));
		}
		return tecladoTexto;
	}
}
