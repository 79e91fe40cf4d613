/*
 * Checks how DaldanorSat.trataRetorno turns a pipe-separated SAT reply into a RetornoSAT. With
 * get(true) the field after EEEEE is read as CCCC and the message comes next; with get(false) the
 * message follows EEEEE directly. Text with no separator becomes a communication failure with code
 * 0.
 */
package daldanor.pdv.sat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;

import org.junit.Test;

/**
 * Parsing of the SAT replies (pipe-separated, with and without the CCCC field).
 */
public class DaldanorSatTest {

	@Test
	public void vendaComCampoCCCC() {
		// Fields in order: session, EEEEE, CCCC, message, two empty fields, base64 file, emission
		// timestamp, access key, total, CPF/CNPJ and QR signature.
		DaldanorSat.RetornoSAT r = DaldanorSat.get(true).trataRetorno(
				"123|06000|0000|Emitido com sucesso|||PENGZT4=|20261212134501|CFe35261212345678000195599000040190000010000149|29.00|12345678909|QRSIG");

		assertEquals(123, r.getNumeroSessao());
		// "06000" is read as the integer 6000, so the leading zero is lost.
		assertEquals(6000, r.getEEEEE());
		assertEquals(0, r.getCCCC());
		assertEquals("Emitido com sucesso", r.getMensagem());
		assertEquals("PENGZT4=", r.getArqbase64());
		// The parsed Date is formatted back with the same 14-digit pattern, so the check compares
		// the digits that came in.
		assertEquals("20261212134501", new SimpleDateFormat("yyyyMMddHHmmss").format(r.getDataHoraEmissao()));
		assertEquals("CFe35261212345678000195599000040190000010000149", r.getChageAcesso());
		assertEquals(29.00, r.getValorTotalCFe(), 0.0001);
		assertEquals("12345678909", r.getCPFCNPJValue());
		assertEquals("QRSIG", r.getAssinaturaQRCODE());
	}

	@Test
	public void rejeicaoTrazCodigoEMensagem() {
		// Nothing follows the message except empty fields, so no base64 file is read and
		// getArqbase64 stays null.
		DaldanorSat.RetornoSAT r = DaldanorSat.get(true).trataRetorno("55|06001|1999|Codigo de ativacao invalido||");
		assertEquals(6001, r.getEEEEE());
		assertEquals(1999, r.getCCCC());
		assertEquals("Codigo de ativacao invalido", r.getMensagem());
		assertNull(r.getArqbase64());
	}

	@Test
	public void statusOperacionalSemCCCC() {
		String campos = "7|10000|Resposta com Sucesso.|||900004019|DHCP|10.0.0.2|00:00|255.255.255.0|10.0.0.1|8.8.8.8|8.8.4.4|CONECTADO|ALTO";
		// Only the CONECTADO field changes between these two calls, and it alone decides
		// isConectado.
		assertTrue(DaldanorSat.get(false).trataRetorno(campos).isConectado());
		assertFalse(DaldanorSat.get(false).trataRetorno(campos.replace("|CONECTADO|", "|NAO_CONECTADO|")).isConectado());
		assertEquals("Resposta com Sucesso.", DaldanorSat.get(false).trataRetorno(campos).getMensagem());
	}

	@Test
	public void textoSemSeparadorEhFalhaDeComunicacao() {
		// No '|' at all: EEEEE stays 0, the message starts with the communication warning and the
		// reply is not flagged as a timeout.
		DaldanorSat.RetornoSAT r = DaldanorSat.get(true).trataRetorno("SAT Erro: porta /dev/ttyACM0");
		assertEquals(0, r.getEEEEE());
		assertTrue(r.getMensagem().startsWith("Problema de comunicação com o dispositivo S@T."));
		assertFalse(r.isTimeout());
	}
}
