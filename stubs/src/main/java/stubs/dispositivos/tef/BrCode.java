package stubs.dispositivos.tef;

import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * PIX "copy and paste" code (EMV BR Code, merchant presented) of the PIX stand-ins: payload
 * format, PIX key, amount, merchant, the transaction id, and the CRC16-CCITT (FFFF) at the end.
 */
public final class BrCode {

	private BrCode() {
	}

	private static String campo(String id, String valor) {
		return id + String.format("%02d", valor.length()) + valor;
	}

	public static String gera(String chavePix, long centavos, String txid) {
		StringBuilder sb = new StringBuilder();
		sb.append(campo("00", "01"));
		sb.append(campo("26", campo("00", "BR.GOV.BCB.PIX") + campo("01", chavePix)));
		sb.append(campo("52", "0000")).append(campo("53", "986"));
		sb.append(campo("54", String.format(Locale.ROOT, "%d.%02d", centavos / 100, centavos % 100)));
		// The merchant name and city are fixed here. A real BR Code carries the receiving
		// merchant's own.
		sb.append(campo("58", "BR")).append(campo("59", "LOJA TESTE")).append(campo("60", "SAO PAULO"));
		String id = txid.replaceAll("[^A-Za-z0-9]", "");
		sb.append(campo("62", campo("05", id.length() > 25 ? id.substring(0, 25) : id)));
		sb.append("6304");
		return sb.append(String.format("%04X", crc(sb.toString()))).toString();
	}

	static int crc(String s) {
		int crc = 0xFFFF;
		for (byte b : s.getBytes(StandardCharsets.US_ASCII)) {
			crc ^= (b & 0xFF) << 8;
			for (int i = 0; i < 8; i++) {
				crc = (crc & 0x8000) != 0 ? ((crc << 1) ^ 0x1021) & 0xFFFF : (crc << 1) & 0xFFFF;
			}
		}
		return crc;
	}

	/** Whether the code ends in the CRC of what comes before it. */
	public static boolean valido(String codigo) {
		if (codigo == null || codigo.length() < 8 || !codigo.substring(codigo.length() - 8, codigo.length() - 4).equals("6304")) {
			return false;
		}
		return String.format("%04X", crc(codigo.substring(0, codigo.length() - 4))).equals(codigo.substring(codigo.length() - 4));
	}
}
