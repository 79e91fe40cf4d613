package daldanor.dispositivos.pinpad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import daldanor.dispositivos.AmbienteTeste;
import daldanor.entidades.PdvDispositivo;
import daldanor.entidades.PdvDispositivoTipo;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;

import stubs.dispositivos.PinpadAbecs;

/**
 * Job 5: the pinpad (ABECS over the serial port, jssc) shows the idle message and the PIX QR code,
 * and its cancel key runs the action the TEF set.
 */
public class DaldanorPinpadAlvoniaImplTest {

	/**
	 * Only type and port are set on the device record.
	 */
	private static PdvDispositivo pinpad(String porta) {
		PdvDispositivo pd = new PdvDispositivo();
		pd.setTipo(PdvDispositivoTipo.PIN_PAD);
		pd.setPorta(porta);
		return pd;
	}

	@Test
	public void mensagemQrCodeECancelamentoNoPinpad() throws Exception {
		try (PinpadAbecs dispositivo = new PinpadAbecs(AmbienteTeste.DIR + "/ttyPinpad")) {
			DaldanorPinpadAlvoniaImpl pp = new DaldanorPinpadAlvoniaImpl(pinpad(dispositivo.getPortaPdv()));
			assertTrue(pp.iniciaPinpad());
			assertTrue(dispositivo.isAberto());

			pp.escreverPinpad("Caixa livre - Obrigado");
			assertEquals("Caixa livre - Obrigado", dispositivo.getDisplay());

			AtomicBoolean cancelado = new AtomicBoolean();
			pp.setExecute(() -> {
				cancelado.set(true);
				return true;
			});
			String pix = "00020101021226360014BR.GOV.BCB.PIX0114pix@loja.teste520400005303986540512.505802BR6304ABCD";
			pp.exibirQrcode(12.5, pix);
			assertEquals(pix, dispositivo.getQrCodeExibido());
			assertTrue(AmbienteTeste.espera(3000, dispositivo::isAguardandoEvento));
			dispositivo.pressiona("13");
			assertTrue(AmbienteTeste.espera(5000, cancelado::get));

			pp.fechaPinpad();
			assertFalse(dispositivo.isAberto());
		}
	}

	@Test
	public void semPinpadNaPortaNaoInicia() {
		DaldanorPinpadAlvoniaImpl pp = new DaldanorPinpadAlvoniaImpl(pinpad(AmbienteTeste.DIR + "/naoExiste"));
		// A missing port makes iniciaPinpad return false rather than throw.
		assertFalse(pp.iniciaPinpad());
	}
}
