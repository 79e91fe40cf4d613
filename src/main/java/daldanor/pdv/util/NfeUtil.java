package daldanor.pdv.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * NFC-e key and contingency QR code built on the PDV, for when the Integrador cannot be reached.
 */
public class NfeUtil {

	/**
	 * Holds static helpers only.
	 */
	private NfeUtil() {
	}

	/**
	 * The 44-digit access key: cUF(2) AAMM(4) CNPJ(14) mod(2) serie(3) nNF(9) tpEmis(1) cNF(8) and
	 * the module 11 check digit (weights 2 to 9 from the right; a rest of 0 or 1 gives 0).
	 */
	public static String chaveUtil(int cUF, String cnpj, String modelo, int serie, int nNF, String tpEmis, String cNF, String anoMes) {
		// Lengths are 2+4+14+2+3+9+1+8 = 43, then the check digit makes 44. zeros pads on the left
		// but never truncates, and a cUF above 99 yields three digits. anoMes and tpEmis are
		// neither padded nor checked, so callers must pass exactly 4 and 1 characters.
		String chave = String.format("%02d", cUF) + anoMes + zeros(cnpj, 14) + zeros(modelo, 2) + String.format("%03d", serie)
				+ String.format("%09d", nNF) + tpEmis + zeros(cNF, 8);
		return chave + digitoVerificador(chave);
	}

	static int digitoVerificador(String chave) {
		int soma = 0;
		int peso = 2;
		// Precondition: chave holds digits only. Example: "1234" gives 4·2+3·3+2·4+1·5 = 30; 30 %
		// 11 = 8, so the digit is 11 − 8 = 3.
		for (int i = chave.length() - 1; i >= 0; i--) {
			soma += (chave.charAt(i) - '0') * peso;
			peso = peso == 9 ? 2 : peso + 1;
		}
		int resto = soma % 11;
		return resto < 2 ? 0 : 11 - resto;
	}

	/**
	 * QR code (version 2) of a note issued offline: url?p=chave|2|tpAmb|dia|vNF|hex(digVal)|idToken|hash,
	 * where hash is the SHA-1 in upper-case hex of the parameters followed by the CSC and dia is
	 * the day of the month of the emission.
	 */
	public static String getCodeQRCodeContingencia(String chave, String ambiente, String dia, String valor, String digVal, String idToken,
			String csc, String urlConsulta) throws NoSuchAlgorithmException {
		// digVal goes as hex of its UTF-8 bytes, e.g. "AB" becomes "4142". Integer.valueOf drops
		// leading zeros, so "000001" becomes "1". A non-numeric idToken throws
		// NumberFormatException.
		String parametros = chave + "|2|" + ambiente + "|" + dia + "|" + valor + "|" + hexa(digVal.getBytes(StandardCharsets.UTF_8)) + "|"
				+ Integer.valueOf(idToken);
		// The CSC enters only the hash, never the URL.
		String hash = hexa(MessageDigest.getInstance("SHA-1").digest((parametros + csc).getBytes(StandardCharsets.UTF_8))).toUpperCase();
		return urlConsulta + "?p=" + parametros + "|" + hash;
	}

	private static String hexa(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes)
			sb.append(String.format("%02x", b));
		return sb.toString();
	}

	private static String zeros(String valor, int tamanho) {
		// Null becomes all zeros. Input longer than tamanho is returned unchanged.
		StringBuilder sb = new StringBuilder(valor == null ? "" : valor);
		while (sb.length() < tamanho)
			sb.insert(0, '0');
		return sb.toString();
	}
}
