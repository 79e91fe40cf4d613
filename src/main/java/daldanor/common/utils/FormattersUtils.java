package daldanor.common.utils;

/**
 * Masks for printing documents.
 */
public class FormattersUtils {

	/** 00.000.000/0000-00 */
	public static final Mascara CNPJ = new Mascara("##.###.###/####-##");

	/**
	 * A mask whose '#' take the digits of the value in order; a value with another number of
	 * digits is returned as it is.
	 */
	public static class Mascara {
		private final String mascara;

		public Mascara(String mascara) {
			this.mascara = mascara;
		}

		public String format(String valor) {
			if (valor == null) {
				return null;
			}
			// Every non-digit is dropped, so a value that is already masked is formatted again the
			// same way.
			String digitos = valor.replaceAll("\\D", "");
			// The digit count must equal the number of '#'. For example, "12.345.678/0001-95"
			// gives 14 digits and fills the CNPJ mask, while 13 digits come back unchanged. This
			// check also keeps charAt inside the digits.
			if (digitos.length() != mascara.replaceAll("[^#]", "").length()) {
				return valor;
			}
			StringBuilder sb = new StringBuilder();
			int d = 0;
			for (char c : mascara.toCharArray()) {
				sb.append(c == '#' ? digitos.charAt(d++) : c);
			}
			return sb.toString();
		}
	}

	/** The 44-digit access key in groups of four digits separated by a space. */
	public static String getChaveAcessoMask(String chave) {
		if (chave == null) {
			return null;
		}
		String digitos = chave.replaceAll("\\D", "");
		StringBuilder sb = new StringBuilder();
		// There is no length check. Groups are cut from the left, so 6 digits give "1234 56".
		for (int i = 0; i < digitos.length(); i += 4) {
			if (i > 0) {
				sb.append(' ');
			}
			sb.append(digitos, i, Math.min(i + 4, digitos.length()));
		}
		return sb.toString();
	}

	/** 000.000.000-00 for 11 digits, 00.000.000/0000-00 for 14; other text is returned as it is. */
	public static String getCpfCnpjfMask(String cpfCnpj) {
		if (cpfCnpj == null) {
			return null;
		}
		// Only the digits are passed on, so masked input is accepted.
		String d = cpfCnpj.replaceAll("\\D", "");
		if (d.length() == 11) {
			return Utl.formataCPF(d);
		}
		if (d.length() == 14) {
			return Utl.formataCNPJ(d);
		}
		return cpfCnpj;
	}
}
