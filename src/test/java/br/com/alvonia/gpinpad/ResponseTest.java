/*
 * Tests how response packets are parsed into Response and its subclasses, and how command
 * parameters are encoded. pacote builds a packet from a six-character header (a three-letter id
 * and a three-digit status) plus, when a block is given, its length written by writeN with width 3
 * and the block bytes. parametro builds one parameter as a two-byte id, a two-byte length and an
 * ASCII value. The tests check typed lookups, unknown status codes, strict versus lenient length
 * checks and field encodings.
 */
package br.com.alvonia.gpinpad;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

/**
 * Response packets (RSP_ID, RSP_STAT, blocks of parameters) and the typed parameters.
 */
public class ResponseTest {

	private static AbecsBuffer pacote(String cabecalho, byte[] bloco) {
		AbecsBuffer b = new AbecsBuffer();
		b.write(cabecalho.getBytes(StandardCharsets.US_ASCII));
		if (bloco != null) {
			// The length field is written only when there is a block, so status-only packets such
			// as ERR099 end after the header.
			b.writeN(3, bloco.length);
			b.write(bloco);
		}
		return b;
	}

	private static byte[] parametro(int id, String valor) {
		byte[] v = valor.getBytes(StandardCharsets.US_ASCII);
		byte[] p = new byte[4 + v.length];
		// Id and length are both big-endian 16-bit values: id 0x8001 gives 0x80 0x01, and a 7-byte
		// value gives 0x00 0x07.
		p[0] = (byte) (id >> 8);
		p[1] = (byte) id;
		p[2] = (byte) (v.length >> 8);
		p[3] = (byte) v.length;
		System.arraycopy(v, 0, p, 4, v.length);
		return p;
	}

	@Test
	public void respostaDeParametrosViraClassesTipadas() {
		byte[] serie = parametro(0x8001, "SN12345");
		byte[] evento = parametro(0x8040, "13");
		byte[] bloco = new byte[serie.length + evento.length];
		System.arraycopy(serie, 0, bloco, 0, serie.length);
		System.arraycopy(evento, 0, bloco, serie.length, evento.length);
		Response r = new Response.AbecsResponse(new Response(null, pacote("GIX000", bloco)));
		assertEquals("GIX", r.getId());
		assertEquals(Response.Status.OK, r.getStatus());
		// getFirstParameter is generic, so the assignment fixes the class expected, while the id
		// decides which class was actually built.
		PP_SERNUM sn = r.getFirstParameter(0x8001);
		assertEquals("SN12345", sn.toString());
		PP_EVENT ev = r.getFirstParameter(0x8040);
		assertEquals(PP_EVENT.Type.KEY_CANCEL, ev.getType());
		// An id that is absent from the block gives null, not an exception.
		assertNull(r.getFirstParameter(0x8002));
	}

	@Test
	public void notificacaoEStatusDesconhecido() {
		Response ntm = new Response.Notification(new Response(null, pacote("NTM000", "INSIRA O CARTAO".getBytes())));
		assertEquals("INSIRA O CARTAO", ((Response.Notification) ntm).getMessage());

		Response err = new Response(null, pacote("ERR099", null));
		// Status 099 has no Status constant, so the numeric code is kept and getStatus returns
		// null.
		assertEquals(99, err.getStatusCode());
		assertNull(err.getStatus());
		// Status 013 maps to CANCEL.
		assertEquals(Response.Status.CANCEL, new Response(null, pacote("CEX013", null)).getStatus());
	}

	@Test
	public void parametroComTamanhoErradoEhErroDeProtocolo() {
		try {
			new Response.AbecsResponse(new Response(null, pacote("GIX000", parametro(0x8040, "1"))));
			fail("PP_EVENT has 2 digits");
		} catch (ProtocolException e) {
			assertTrue(e.getMessage().contains("length"));
		}
		// The extra true argument makes parsing lenient: the parameter with the wrong length is
		// dropped instead of throwing.
		Response leniente = new Response.AbecsResponse(new Response(null, pacote("GIX000", parametro(0x8040, "1"))), true);
		assertEquals(0, leniente.getParameters(0x8040).size());
	}

	@Test
	public void parametrosDeComandoCodificamOsCampos() {
		AbecsBuffer b = new AbecsBuffer();
		b.writeParameter(new SPE_AMOUNT(1234));
		// Id 19 as two bytes, length 12 as two bytes, then the amount zero-padded to 12 ASCII
		// digits, so 1234 becomes 000000001234.
		assertArrayEquals(new byte[] { 0, 19, 0, 12, '0', '0', '0', '0', '0', '0', '0', '0', '1', '2', '3', '4' }, b.readBytes());

		// 986 is the ISO 4217 numeric code of BRL, and an unknown code gives null.
		assertEquals(986, SPE_TRNCURR.getInstance("BRL").getCurrency().getNumericCode());
		assertNull(SPE_TRNCURR.getInstance("XYZ"));
		// The clear digits at the start and at the end take two digits each, so 6 and 4 give 0604.
		assertEquals("0604", new SPE_PANMASK(6, 4).toString());
		try {
			new SPE_PANMASK(17, 0);
			fail();
		} catch (IllegalArgumentException e) {
			// more than 16 clear digits
		}
		try {
			new SPE_IDLIST(0x8001, 0x8001);
			fail();
		} catch (IllegalArgumentException e) {
			// repeated id
		}
		byte[] mk = Utils.Hex.fromHex("0123456789ABCDEFFEDCBA9876543210");
		byte[] wk = Utils.Hex.fromHex("1111111111111111");
		// The SPE_WKENC data must equal the working key encrypted with the master key in
		// triple-DES ECB.
		assertArrayEquals(new Utils.DESede.Key(mk).encryptECB(wk), new SPE_WKENC(wk, mk).getData());
	}
}
