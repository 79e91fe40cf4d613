/*
 * Tests the packet link of Connection against an in-memory pinpad, ConexaoMemoria. Its output
 * stream records every byte sent and passes each one to a reaction function that may queue reply
 * bytes for reading. quadro builds the expected frame on its own, so the bytes sent can be
 * compared whole. Send tests count the bytes after ETB to know when both CRC bytes are out, then
 * answer ACK or NAK. Read tests preload a bad or cut frame and answer the NAK with a good one, and
 * the cancel test checks that CAN waits for EOT.
 */
package br.com.alvonia.gpinpad;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import br.com.alvonia.gpinpad.api.lite.CRC16;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.function.Function;

import org.junit.Test;

/**
 * ABECS link layer of Connection: framing, escaping, CRC, ACK/NAK retries and CAN/EOT.
 */
public class ConnectionTest {

	/** A pinpad on the other end: each write may queue an answer. */
	static class ConexaoMemoria extends Connection {
		/**
		 * Every byte written by Connection, in order; tests compare it with the output of quadro
		 * or check its size.
		 */
		final ByteArrayOutputStream enviado = new ByteArrayOutputStream();
		/**
		 * Bytes waiting to be read, held as ints from 0 to 255; read, available and responde all
		 * lock on this queue.
		 */
		final Deque<Integer> paraLer = new ArrayDeque<>();
		/**
		 * Called with each written byte as 0-255, and a non-null result is queued as the reply.
		 * The default never answers, which the silent connection in the cancel test relies on.
		 */
		Function<Integer, byte[]> reacao = b -> null;

		final InputStream in = new InputStream() {
			@Override
			public int read() {
				synchronized (paraLer) {
					// Returns -1 instead of blocking when nothing is queued.
					return paraLer.isEmpty() ? -1 : paraLer.poll();
				}
			}

			@Override
			public int available() {
				synchronized (paraLer) {
					// Lets Connection check for pending bytes without reading them.
					return paraLer.size();
				}
			}
		};

		final OutputStream out = new OutputStream() {
			@Override
			public void write(int b) {
				enviado.write(b);
				// The reply is queued inside the write call itself, so it is already readable when
				// Connection looks for the ACK or NAK after sending.
				responde(reacao.apply(b & 0xFF));
			}
		};

		void responde(byte[] bytes) {
			if (bytes != null) {
				synchronized (paraLer) {
					for (byte x : bytes) {
						// The mask keeps bytes such as 0x86 from being queued as negative ints,
						// which read would then return as values outside 0-255.
						paraLer.add(x & 0xFF);
					}
				}
			}
		}

		@Override
		protected InputStream getInputStream() {
			return in;
		}

		@Override
		protected OutputStream getOutputStream() {
			return out;
		}

		@Override
		public void close() {
		}

		@Override
		public boolean isClosed() {
			return false;
		}
	}

	/**
	 * Expected frame: SYN, then the data with each 0x16, 0x17 or 0x13 escaped as 0x13 followed by
	 * the byte plus 0x20, then ETB, then the CRC high byte first. For example, 0x16 becomes 0x13
	 * 0x36. With crcCorreto false the CRC is altered so the check fails.
	 */
	static byte[] quadro(byte[] dados, boolean crcCorreto) {
		ByteArrayOutputStream q = new ByteArrayOutputStream();
		q.write(0x16);
		for (byte d : dados) {
			int b = d & 0xFF;
			if (b == 0x16 || b == 0x17 || b == 0x13) {
				q.write(0x13);
				q.write(b + 0x20);
			} else {
				q.write(b);
			}
		}
		q.write(0x17);
		// The CRC runs over the unescaped data followed by the ETB byte, not over the escaped
		// bytes on the wire.
		CRC16 crc = new CRC16(dados);
		short c = crc.update((byte) 0x17);
		if (!crcCorreto) {
			// XOR with 0x0101 flips the low bit of both CRC bytes, so the sent value can never
			// match the computed one.
			c ^= 0x0101;
		}
		q.write((c >> 8) & 0xFF);
		q.write(c & 0xFF);
		return q.toByteArray();
	}

	@Test
	public void crcEhXmodem() {
		// 0x31C3 is the well-known XMODEM check value for the ASCII digits 1 to 9, and a CRC over
		// nothing is 0.
		assertEquals((short) 0x31C3, new CRC16("123456789".getBytes()).get());
		assertEquals(0, new CRC16().get());
	}

	@Test
	public void envioEnquadraEscapaECalculaCrcSobreDadosMaisEtb() throws IOException {
		ConexaoMemoria c = new ConexaoMemoria();
		c.reacao = b -> b == 0x17 ? null : null;
		byte[] dados = { 'O', 'P', 'N', 0x16, 0x17, 0x13 };
		// answers ACK once the 2 CRC bytes after ETB have arrived
		final int[] depoisEtb = { -1 };
		// depoisEtb stays -1 until the first ETB and then counts the bytes that follow it. The
		// second one is the low CRC byte, and that write is answered with ACK so that sendPacket
		// returns.
		c.reacao = b -> {
			if (depoisEtb[0] >= 0 && ++depoisEtb[0] == 2) {
				return new byte[] { 0x06 };
			}
			// An escaped 0x17 goes out as 0x13 0x37, so the first raw 0x17 written is always the
			// frame's ETB.
			if (b == 0x17 && depoisEtb[0] < 0) {
				depoisEtb[0] = 0;
			}
			return null;
		};
		AbecsBuffer clr = new AbecsBuffer();
		clr.write(dados);
		c.sendPacket(clr);
		assertArrayEquals(quadro(dados, true), c.enviado.toByteArray());
		byte[] e = c.enviado.toByteArray();
		// SYN and the three letters take indexes 0 to 3, so indexes 4 to 9 hold the escapes of
		// 0x16, 0x17 and 0x13.
		assertArrayEquals(new byte[] { 0x13, 0x36, 0x13, 0x37, 0x13, 0x33 }, java.util.Arrays.copyOfRange(e, 4, 10));
	}

	@Test
	public void envioRepeteAposNakEDesisteNaTerceira() throws IOException {
		ConexaoMemoria c = new ConexaoMemoria();
		byte[] dados = "CLO".getBytes();
		final int[] respostas = { 0 };
		final int[] nakAntes = { 1 };
		final int[] contaCrc = { -1 };
		// Counts the two CRC bytes after each ETB, then resets so that every retransmission is
		// also answered. The first nakAntes answers are NAK and the rest are ACK.
		c.reacao = b -> {
			if (contaCrc[0] >= 0 && ++contaCrc[0] == 2) {
				contaCrc[0] = -1;
				respostas[0]++;
				return new byte[] { (byte) (respostas[0] <= nakAntes[0] ? 0x15 : 0x06) };
			}
			if (b == 0x17 && contaCrc[0] < 0) {
				contaCrc[0] = 0;
			}
			return null;
		};
		AbecsBuffer clr = new AbecsBuffer();
		clr.write(dados);
		c.sendPacket(clr);
		// One NAK and then one ACK means two answers and the whole frame sent twice.
		assertEquals(2, respostas[0]);
		byte[] q = quadro(dados, true);
		assertEquals(2 * q.length, c.enviado.size());

		respostas[0] = 0;
		// With a NAK for the first three answers, sendPacket must throw once the third NAK comes.
		nakAntes[0] = 3;
		c.enviado.reset();
		try {
			clr = new AbecsBuffer();
			clr.write(dados);
			c.sendPacket(clr);
			fail("three NAKs reject the packet");
		} catch (IOException e) {
			assertEquals(3, respostas[0]);
		}
	}

	@Test
	public void leituraPedeRepeticaoComNakQuandoCrcNaoConfere() throws IOException {
		ConexaoMemoria c = new ConexaoMemoria();
		byte[] resposta = "OPN000".getBytes();
		// Preloads a frame whose CRC fails; the reaction answers the NAK that readPacket must send
		// with the correct frame.
		c.responde(quadro(resposta, false));
		c.reacao = b -> b == 0x15 ? quadro(resposta, true) : null;
		AbecsBuffer lido = c.readPacket();
		assertArrayEquals(resposta, lido.readBytes());
		// Exactly one NAK and no other byte is written while the packet is read.
		assertArrayEquals(new byte[] { 0x15 }, c.enviado.toByteArray());
	}

	@Test
	public void leituraDescartaPedacoDoPacoteAposTimeout() throws IOException {
		ConexaoMemoria c = new ConexaoMemoria();
		byte[] resposta = "OPN000".getBytes();
		byte[] quadro = quadro(resposta, true);
		// only SYN and the first data bytes arrive, then the pinpad resends the whole packet on NAK
		c.responde(java.util.Arrays.copyOfRange(quadro, 0, 3));
		c.reacao = b -> b == 0x15 ? quadro : null;
		AbecsBuffer lido = c.readPacket();
		assertArrayEquals(resposta, lido.readBytes());
		assertArrayEquals(new byte[] { 0x15 }, c.enviado.toByteArray());
	}

	@Test
	public void cancelamentoEsperaEot() throws IOException {
		ConexaoMemoria c = new ConexaoMemoria();
		// The pinpad answers CAN with EOT, so a single CAN is written.
		c.reacao = b -> b == 0x18 ? new byte[] { 0x04 } : null;
		c.sendCAN();
		assertArrayEquals(new byte[] { 0x18 }, c.enviado.toByteArray());

		ConexaoMemoria mudo = new ConexaoMemoria();
		try {
			mudo.sendCAN();
			fail("no EOT");
		} catch (IOException e) {
			assertTrue(e.getMessage().contains("EOT"));
			// The silent connection gets three CAN bytes before the IOException that names EOT.
			assertEquals(3, mudo.enviado.size());
		}
	}
}
