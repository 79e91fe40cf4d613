/*
 * Tests DaldanorBalancaImpl against a scale simulator on the BALANCA serial path, with reading
 * active for the whole class and everything closed at the end. The first test changes weight, tare
 * and stability on the simulator and waits up to 3 seconds for getPesoAtual to follow. The second
 * feeds raw weight frames straight to validaPeso.
 */
package daldanor.dispositivos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import daldanor.entidades.PdvDispositivoTipo;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.dispositivos.Balanca;

/**
 * Job 1: weighing through DaldanorBalancaImpl (Toledo ENQ/STX..ETX) on the scale stand-in.
 */
public class DaldanorBalancaImplTest {

	private static Balanca balanca;
	private static DaldanorBalancaImpl pdvBalanca;

	@BeforeClass
	public static void inicia() throws Exception {
		// The factory has to be installed before the scale is created, so the device can open its
		// serial port.
		AmbienteTeste.instalaFabrica();
		balanca = new Balanca(AmbienteTeste.BALANCA);
		pdvBalanca = new DaldanorBalancaImpl(AmbienteTeste.serial(AmbienteTeste.BALANCA, PdvDispositivoTipo.BALANCA), true);
		pdvBalanca.ativaLeitura();
	}

	@AfterClass
	public static void fim() {
		pdvBalanca.desativaLeitura();
		pdvBalanca.close();
		balanca.close();
	}

	@Test
	public void pesaComTaraESemPesoEstavel() throws Exception {
		balanca.setTara(0);
		balanca.setPeso(1.5);
		// An exact equality test works here because the value is parsed from the scale's frame
		// rather than computed.
		assertTrue(AmbienteTeste.espera(3000, () -> pdvBalanca.getPesoAtual() == 1.5));
		assertEquals(1.5, pdvBalanca.getPesoEstabilizado(3, 20), 0.0001);

		balanca.setTara(0.2);
		// A weight of 1.5 minus a tare of 0.2 gives a net weight of 1.3.
		assertTrue(AmbienteTeste.espera(3000, () -> pdvBalanca.getPesoAtual() == 1.3));
		assertEquals(1.3, pdvBalanca.getPesoEstabilizado(3, 20), 0.0001);

		// a weight that never settles: the scale answers IIIII, read as 0, and nothing stabilises
		balanca.setEstavel(false);
		assertTrue(AmbienteTeste.espera(3000, () -> pdvBalanca.getPesoAtual() == 0));
		assertEquals(0, pdvBalanca.getPesoEstabilizado(3, 10), 0);
		balanca.setEstavel(true);
	}

	@Test
	public void quadrosDaBalanca() {
		// "01500" has five digits read with three decimals, giving 1.5. "1,250" uses a comma as
		// decimal point, giving 1.25.
		pdvBalanca.validaPeso("01500".getBytes());
		assertEquals(1.5, pdvBalanca.getPesoAtual(), 0);
		pdvBalanca.validaPeso("1,250".getBytes());
		assertEquals(1.25, pdvBalanca.getPesoAtual(), 0);
		pdvBalanca.validaPeso("SSSSS".getBytes());
		// "SSSSS" is read as positive infinity.
		assertEquals(Double.POSITIVE_INFINITY, pdvBalanca.getPesoAtual(), 0);
		pdvBalanca.validaPeso("IIIII".getBytes());
		assertEquals(0, pdvBalanca.getPesoAtual(), 0);
		pdvBalanca.setIgnoraZeroInstabilidade(true);
		pdvBalanca.validaPeso("IIIII".getBytes());
		// With the flag set, "IIIII" gives Double.MIN_VALUE instead of 0.
		assertEquals(Double.MIN_VALUE, pdvBalanca.getPesoAtual(), 0);
		pdvBalanca.setIgnoraZeroInstabilidade(false);
		// A null frame leaves the weight as NaN.
		pdvBalanca.validaPeso(null);
		assertTrue(Double.isNaN(pdvBalanca.getPesoAtual()));
	}
}
