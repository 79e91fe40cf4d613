/*
 * Feeds DaldanorStatusImpressora.retorno with hand-made ESC/POS status replies and checks the
 * state it reads, both for the printer and for drawers of two sensor models.
 */
package daldanor.pdv.impressao;

import static org.junit.Assert.assertEquals;

import daldanor.entidades.PdvDispositivoGaveta;

import org.junit.Test;

/**
 * The reading of the reply bytes of ESC/POS real-time status (DLE EOT n) queries.
 */
public class DaldanorStatusImpressoraTest {

	/**
	 * The three bytes are the replies to the queries n = 1, 2 and 4, in that order. 0x12 has only
	 * the fixed bits set, so three of them read as OK.
	 */
	private static DaldanorStatusImpressora impressora(int n1, int n2, int n4) {
		return DaldanorStatusImpressora.getImpressora().retorno(new byte[] { (byte) n1, (byte) n2, (byte) n4 });
	}

	@Test
	public void leituraDoStatusDaImpressora() {
		assertEquals(DaldanorStatusImpressora.OK, impressora(0x12, 0x12, 0x12));
		// Each case sets extra bits over 0x12 in one byte. 0x1A adds bit 3 of the first byte; 0x16
		// adds bit 2 and 0x32 adds bit 5 of the second; 0x7E adds bits 2, 3, 5 and 6 and 0x1E adds
		// bits 2 and 3 of the third.
		assertEquals(DaldanorStatusImpressora.OFFLINE, impressora(0x1A, 0x12, 0x12));
		assertEquals(DaldanorStatusImpressora.TAMPAABERTA, impressora(0x12, 0x16, 0x12));
		assertEquals(DaldanorStatusImpressora.SEMPAPEL, impressora(0x12, 0x32, 0x12));
		assertEquals(DaldanorStatusImpressora.SEMPAPEL, impressora(0x12, 0x12, 0x7E));
		assertEquals(DaldanorStatusImpressora.POUCOPAPEL, impressora(0x12, 0x12, 0x1E));
		// a byte without the fixed bits (1 and 4 set, 0 and 7 clear) is no ESC/POS answer
		assertEquals(DaldanorStatusImpressora.OFFLINE, impressora(0x00, 0x12, 0x12));
		// An empty reply also reads as OFFLINE.
		assertEquals(DaldanorStatusImpressora.OFFLINE, DaldanorStatusImpressora.getImpressora().retorno(new byte[0]));
	}

	@Test
	public void gavetaPeloPino3ConformeOModelo() {
		// The same byte reads the opposite way depending on the model: 0x16, with bit 2 set, means
		// open for GENERICASENSOR and closed for BEMATECHCOMSENSOR.
		assertEquals(DaldanorStatusImpressora.GAVETAABERTA, DaldanorStatusImpressora.getGaveta(PdvDispositivoGaveta.GENERICASENSOR).retorno(new byte[] { 0x16 }));
		assertEquals(DaldanorStatusImpressora.GAVETAFECHADA, DaldanorStatusImpressora.getGaveta(PdvDispositivoGaveta.GENERICASENSOR).retorno(new byte[] { 0x12 }));
		assertEquals(DaldanorStatusImpressora.GAVETAABERTA, DaldanorStatusImpressora.getGaveta(PdvDispositivoGaveta.BEMATECHCOMSENSOR).retorno(new byte[] { 0x12 }));
		assertEquals(DaldanorStatusImpressora.GAVETAFECHADA, DaldanorStatusImpressora.getGaveta(PdvDispositivoGaveta.BEMATECHCOMSENSOR).retorno(new byte[] { 0x16 }));
	}
}
