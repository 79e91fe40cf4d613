package daldanor.common.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

/**
 * Checks of the values typed at the till (documents, dates, bank data, codes). Dates are typed
 * without a mask (ddMMyyyy, ddMM, MMyy or MMyyyy); masks such as "/", ".", "-" are ignored where
 * the value is a number. A null value is never valid.
 */
public class TiposUtl {

	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

	private static String digitos(String valor) {
		// Only '.', '/', '-' and whitespace are removed; any other character stays and makes
		// soDigitos fail.
		return valor == null ? null : valor.replaceAll("[./\\-\\s]", "");
	}

	private static boolean soDigitos(String valor) {
		// An empty string is not all digits. Character.isDigit also accepts Unicode digits outside
		// 0-9.
		return valor != null && !valor.isEmpty() && valor.chars().allMatch(Character::isDigit);
	}

	public static boolean isNumeric(String valor) {
		if (valor == null || valor.trim().isEmpty()) {
			return false;
		}
		try {
			// A comma decimal separator is accepted. parseDouble also takes forms such as "1e3",
			// "NaN" and "Infinity".
			Double.parseDouble(valor.trim().replace(',', '.'));
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	public static boolean isLong(String valor) {
		if (valor == null) {
			return false;
		}
		try {
			// A value outside the long range counts as not a long.
			Long.parseLong(valor.trim());
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/** A 13-digit code starting with "2": the label printed by a store scale. */
	public static boolean isEtiquetaBalanca(String codigo) {
		return codigo != null && codigo.length() == 13 && codigo.charAt(0) == '2' && soDigitos(codigo);
	}

	private static boolean data(String valor, String pattern) {
		String d = digitos(valor);
		// parse(String) need not consume the whole text, so extra digits would pass without this
		// length check. Quotes are removed so that only pattern letters are counted.
		if (!soDigitos(d) || d.length() != pattern.replace("'", "").length()) {
			return false;
		}
		return parse(d, pattern) != null;
	}

	private static Date parse(String valor, String pattern) {
		// A new formatter is made per call because SimpleDateFormat is not thread-safe.
		SimpleDateFormat sdf = new SimpleDateFormat(pattern);
		// Non-lenient parsing rejects day 31 in April or month 13 instead of rolling them over.
		sdf.setLenient(false);
		try {
			return sdf.parse(valor);
		} catch (ParseException e) {
			return null;
		}
	}

	/** ddMMyyyy */
	public static boolean validaDiaMesAno(String valor) {
		return data(valor, "ddMMyyyy");
	}

	/** ddMM (29/02 is accepted). */
	public static boolean validaDiaMes(String valor) {
		// ddMM parses in the default year 1970, which is not a leap year, so 2902 needs this
		// explicit case.
		return data(valor, "ddMM") || "2902".equals(digitos(valor));
	}

	/** MMyy or MMyyyy */
	public static boolean validaMesAno(String valor) {
		// Six digits fail the MMyy length check and are then tried as MMyyyy.
		return data(valor, "MMyy") || data(valor, "MMyyyy");
	}

	/** A valid ddMMyyyy date that is not before today. */
	public static boolean validaDataVencimento(String valor) {
		if (!validaDiaMesAno(valor)) {
			return false;
		}
		// parse cannot return null here, since validaDiaMesAno accepted the same digits. before is
		// strict, so a date equal to DateUtils.today() passes.
		return !parse(digitos(valor), "ddMMyyyy").before(DateUtils.today());
	}

	public static boolean validaCpf(String valor) {
		String d = digitos(valor);
		// Numbers of one repeated digit are rejected before the check-digit arithmetic.
		if (!soDigitos(d) || d.length() != 11 || d.chars().distinct().count() == 1) {
			return false;
		}
		// The first check digit comes from 9 digits with weights 10..2, the second from 10 digits
		// with weights 11..2.
		return dvCpfCnpj(d.substring(0, 9), 11) == d.charAt(9) - '0' && dvCpfCnpj(d.substring(0, 10), 12) == d.charAt(10) - '0';
	}

	public static boolean validaCnpj(String valor) {
		String d = digitos(valor);
		if (!soDigitos(d) || d.length() != 14 || d.chars().distinct().count() == 1) {
			return false;
		}
		return dvCpfCnpj(d.substring(0, 12), 9) == d.charAt(12) - '0' && dvCpfCnpj(d.substring(0, 13), 9) == d.charAt(13) - '0';
	}

	/**
	 * Check digit of a CPF (pesoMaximo 11/12: weights from pesoMaximo-1 down to 2) or of a CNPJ
	 * (pesoMaximo 9: weights 2..9 repeating from the right).
	 */
	private static int dvCpfCnpj(String base, int pesoMaximo) {
		int soma = 0;
		if (pesoMaximo == 9) {
			int peso = 2;
			for (int i = base.length() - 1; i >= 0; i--) {
				soma += (base.charAt(i) - '0') * peso;
				peso = peso == 9 ? 2 : peso + 1;
			}
		} else {
			// Weights start at length+1, so pesoMaximo only selects this branch.
			int peso = base.length() + 1;
			for (int i = 0; i < base.length(); i++) {
				soma += (base.charAt(i) - '0') * peso--;
			}
		}
		int resto = soma % 11;
		// Remainders 0 and 1 give 0. For example, sum 254 leaves 1 and gives 0; sum 255 leaves 2
		// and gives 9.
		return resto < 2 ? 0 : 11 - resto;
	}

	/** CPF when it has 11 digits, CNPJ when it has 14. */
	public static boolean validaCpfCnpj(String valor) {
		String d = digitos(valor);
		if (d == null) {
			return false;
		}
		if (d.length() == 11) {
			return validaCpf(d);
		}
		return d.length() == 14 && validaCnpj(d);
	}

	/** Modulo 10 check digit (weights 2,1 from the right, digits of products summed). */
	public static int modulo10(String base) {
		int soma = 0;
		int peso = 2;
		for (int i = base.length() - 1; i >= 0; i--) {
			int produto = (base.charAt(i) - '0') * peso;
			// Two-digit products add their digits: 7*2 = 14 counts as 5.
			soma += produto / 10 + produto % 10;
			peso = peso == 2 ? 1 : 2;
		}
		// The outer % 10 turns 10 into 0: sum 30 gives 0, sum 23 gives 7.
		return (10 - soma % 10) % 10;
	}

	/** Modulo 11 check digit (weights 2..9 from the right; 10 and 11 give 0). */
	public static int modulo11(String base) {
		int soma = 0;
		int peso = 2;
		for (int i = base.length() - 1; i >= 0; i--) {
			soma += (base.charAt(i) - '0') * peso;
			peso = peso == 9 ? 2 : peso + 1;
		}
		int dv = 11 - soma % 11;
		// Remainders 0 and 1 give 11 and 10, both mapped to 0. For example, sum 35 leaves 2 and
		// gives 9.
		return dv >= 10 ? 0 : dv;
	}

	/** The last digit is the modulo 10 check digit of the ones before it. */
	public static boolean validaModulo10(String valor) {
		String d = digitos(valor);
		return soDigitos(d) && d.length() > 1 && modulo10(d.substring(0, d.length() - 1)) == d.charAt(d.length() - 1) - '0';
	}

	/** The last digit is the modulo 11 check digit of the ones before it. */
	public static boolean validaModulo11(String valor) {
		String d = digitos(valor);
		return soDigitos(d) && d.length() > 1 && modulo11(d.substring(0, d.length() - 1)) == d.charAt(d.length() - 1) - '0';
	}

	/** GTIN check digit of the code without it (weights 3,1 from the right). */
	public static int geraDigito(String codigo) {
		int soma = 0;
		// The digit next to the check digit weighs 3. For example, "1234567" sums to 60 and gives
		// 0, so 12345670 is valid.
		for (int i = codigo.length() - 1, peso = 3; i >= 0; i--, peso = peso == 3 ? 1 : 3) {
			soma += (codigo.charAt(i) - '0') * peso;
		}
		return (10 - soma % 10) % 10;
	}

	/** GTIN-8, 12, 13 or 14 with a right check digit. */
	public static boolean validaCodigoBarras(String valor) {
		// Separators are not removed here.
		if (!soDigitos(valor)) {
			return false;
		}
		int len = valor.length();
		if (len != 8 && len != 12 && len != 13 && len != 14) {
			return false;
		}
		return geraDigito(valor.substring(0, len - 1)) == valor.charAt(len - 1) - '0';
	}

	/** Bank code: 3 digits. */
	public static boolean validaBanco(String valor) {
		// Masks are not removed for bank code or cheque number, unlike branch and account.
		return soDigitos(valor) && valor.length() == 3;
	}

	/** Branch: 1 to 5 digits (with the check digit). */
	public static boolean validaAgencia(String valor) {
		String d = digitos(valor);
		return soDigitos(d) && d.length() <= 5;
	}

	/** Account: 1 to 12 digits (with the check digit). */
	public static boolean validaConta(String valor) {
		String d = digitos(valor);
		return soDigitos(d) && d.length() <= 12;
	}

	/** Cheque number: 1 to 6 digits. */
	public static boolean validaNumeroCheque(String valor) {
		return soDigitos(valor) && valor.length() <= 6;
	}

	/**
	 * CMC7 line of a cheque, 30 digits in three fields (separators ignored): field 1 = digits 1-7,
	 * checked by digit 19; field 2 = digits 9-18, checked by digit 8; field 3 = digits 20-29,
	 * checked by digit 30 (all modulo 10).
	 */
	public static boolean validaCMC7(String valor) {
		// Every non-digit is dropped, not only the separators that digitos removes.
		String d = valor == null ? null : valor.replaceAll("\\D", "");
		if (!soDigitos(d) || d.length() != 30) {
			return false;
		}
		// The digit positions are 1-based: digit 19 is index 18, digit 8 index 7, digit 30 index
		// 29.
		return modulo10(d.substring(0, 7)) == d.charAt(18) - '0' && modulo10(d.substring(8, 18)) == d.charAt(7) - '0'
				&& modulo10(d.substring(19, 29)) == d.charAt(29) - '0';
	}

	/** Card administrator code: digits only. */
	public static boolean validaAdmCartao(String valor) {
		return soDigitos(valor);
	}

	/** Phone with area code: 10 or 11 digits (masks and parentheses ignored). */
	public static boolean validaTelefone(String valor) {
		// Dots and slashes are kept and make the value invalid. For example, "(11) 91234-5678"
		// becomes 11 digits.
		String d = valor == null ? null : valor.replaceAll("[()\\s\\-]", "");
		return soDigitos(d) && (d.length() == 10 || d.length() == 11);
	}

	/** RG: 5 to 14 characters, digits and a final X allowed. */
	public static boolean validaRg(String valor) {
		String d = digitos(valor);
		// This allows 4 to 13 digits followed by a digit or X, so "12.345.678-X" becomes
		// 12345678X.
		return d != null && d.matches("\\d{4,13}[\\dxX]");
	}

	public static boolean validaEmail(String valor) {
		return valor != null && EMAIL.matcher(valor.trim()).matches();
	}
}
