package daldanor.pdv.util;

import static org.junit.Assert.assertEquals;

import br.com.swconsultoria.nfe.dom.enuns.EstadosEnum;
import br.com.swconsultoria.nfe.util.ChaveUtil;
import br.com.swconsultoria.nfe.util.NFCeUtil;

import java.time.LocalDateTime;

import org.junit.Test;

/**
 * Key and contingency QR code that the till builds itself when the Integrador is unreachable must
 * match what java-nfe builds on the Integrador.
 */
public class NfeUtilTest {

	@Test
	public void chaveIgualADoJavaNfe() {
		// The numeric state code and the "2612" year-month must agree with the EstadosEnum and
		// LocalDateTime given to java-nfe below.
		String chave = NfeUtil.chaveUtil(35, "12345678000195", "65", 2, 4567, "9", "00001234", "2612");

		ChaveUtil javaNfe = new ChaveUtil(EstadosEnum.SP, "12345678000195", "65", 2, 4567, "9", "00001234", LocalDateTime.of(2026, 12, 12, 10, 0));
		// getChaveNF carries a 3-character prefix before the 44 digits, so the comparison skips
		// it.
		assertEquals(javaNfe.getChaveNF().substring(3), chave);
		assertEquals(44, chave.length());
	}

	@Test
	public void digitoVerificadorModulo11() {
		// 4 x peso 2 = 8, resto 8: 11 - 8 = 3
		assertEquals(3, NfeUtil.digitoVerificador("0000000000000000000000000000000000000000004"));
		// 6 x peso 2 = 12, resto 1: dígito 0
		assertEquals(0, NfeUtil.digitoVerificador("0000000000000000000000000000000000000000006"));
		// pesos voltam a 2 depois do 9: 1 x peso 2 (posição 9 a partir da direita) = 2, resto 2: 9
		assertEquals(9, NfeUtil.digitoVerificador("0000000000000000000000000000000000100000000"));
	}

	@Test
	public void qrCodeContingenciaComODiaDaEmissao() throws Exception {
		String chave = "35261212345678000195650020000045679000012349";
		// The till passes only the day "12", while java-nfe gets the full timestamp. Equal output
		// means only the day goes into the contingency QR code.
		String doPdv = NfeUtil.getCodeQRCodeContingencia(chave, "2", "12", "29.00", "ZGlnZXN0", "000001", "CSC0TESTE", "http://127.0.0.1:17960/qrcode");

		String doJavaNfe = NFCeUtil.getCodeQRCodeContingencia(chave, "2", "2026-12-12T10:00:00-03:00", "29.00", "ZGlnZXN0", "000001", "CSC0TESTE",
				"http://127.0.0.1:17960/qrcode");
		assertEquals(doJavaNfe, doPdv);
	}
}
