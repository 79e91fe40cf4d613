/*
 * Checks that a SAT print and an NF print sent to the running servers both end up in the text of
 * the Integrador's print dialog, and that the dialog is left showing. The test skips itself
 * without a display and starts the servers. It then sends each receipt through its remote client
 * and flushes the Swing event queue before it reads the dialog.
 */
package daldanor.framework;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;

import daldanor.dispositivos.nf.NfRemoto;
import daldanor.dispositivos.sat.SatRemoto;

import java.awt.GraphicsEnvironment;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * A till whose printer is the EMULADOR prints to the Integrador's printer-emulator window, through
 * the SAT server (function 9) and the NF server (Impressao). Needs a display (Xvfb).
 */
public class EmuladorImpressoraTest {

	/**
	 * Wraps the receipt text as UTF-8 bytes in a stream, the form that both ImpressaoCupom calls
	 * take.
	 */
	private static ByteArrayOutputStream cupom(String texto) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.writeBytes(texto.getBytes(StandardCharsets.UTF_8));
		return out;
	}

	@Test
	public void impressaoApareceNaJanelaDoIntegrador() throws Exception {
		// assumeFalse marks the test as skipped, not failed, when the JVM is headless.
		assumeFalse(GraphicsEnvironment.isHeadless());
		AmbienteFiscalTeste.iniciaServidores();

		// A null return from ImpressaoCupom is what the test accepts as a successful print, for
		// both the SAT and the NF client.
		assertNull(new SatRemoto("127.0.0.1", AmbienteFiscalTeste.PORTA_SAT, "12345678", 0.08).ImpressaoCupom(cupom("EXTRATO CF-E SAT No. 000123")));
		assertNull(new NfRemoto("127.0.0.1", AmbienteFiscalTeste.PORTA_NF).ImpressaoCupom(cupom("DANFE NFC-E No. 000456")));
		// The empty task runs only after every task already queued on the event thread, so dialog
		// updates queued by the prints are done before the text is read.
		SwingUtilities.invokeAndWait(() -> {
		});

		String texto = DaldanorSATServer.getInstance().getDialogImpressao().getTextoImpresso();
		assertTrue(texto.contains("EXTRATO CF-E SAT No. 000123"));
		assertTrue(texto.contains("DANFE NFC-E No. 000456"));
		assertTrue(DaldanorSATServer.getInstance().getDialogImpressao().isVisible());
	}
}
