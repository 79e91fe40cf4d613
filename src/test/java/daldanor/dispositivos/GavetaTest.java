package daldanor.dispositivos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import daldanor.common.exceptions.UserException;
import daldanor.entidades.Configs;
import daldanor.entidades.DispositivoEntrada;
import daldanor.entidades.Operacao;
import daldanor.entidades.PdvDispositivo;
import daldanor.entidades.PdvDispositivoGaveta;
import daldanor.entidades.PdvDispositivoImpressao;
import daldanor.entidades.PdvDispositivoTipoComunicacao;
import daldanor.entidades.Tecla;
import daldanor.pdv.EntradaDado;
import daldanor.pdv.PdvDaldanor;
import daldanor.pdv.impressao.dispositivo.DispositivoImpressao;
import daldanor.portas.DaldanorPortTCPImpl;
import daldanor.service.CaixaTeste;
import daldanor.tela.swing.componentes.PdvTeste;

import java.awt.GraphicsEnvironment;
import java.lang.reflect.Field;
import java.util.Collection;
import java.util.function.BooleanSupplier;

import org.junit.Assume;
import org.junit.Test;

import stubs.dispositivos.ImpressoraEscPos;

/**
 * A gaveta com sensor pela impressora stand-in: aberta, o caixa fica em erro e a venda espera
 * (as teclas são descartadas, só o Esc entra); fechada, a venda segue.
 */
public class GavetaTest {

	@Test
	public void vendaEsperaEnquantoAGavetaEstaAberta() throws Exception {
		// Skipped, not failed, on a headless JVM.
		Assume.assumeFalse("precisa de display", GraphicsEnvironment.isHeadless());
		PdvTeste.telaVenda();
		PdvDaldanor pdv = PdvTeste.prepara();
		// Turns on sensor validation; the finally block clears the configs again.
		CaixaTeste.config(Configs.GER_VALIDAR_CAVETA_COM_SENSOR, "true");
		try (ImpressoraEscPos impressora = new ImpressoraEscPos(0, null, 0)) {
			DispositivoImpressao disp = new DispositivoImpressao(PdvDispositivoImpressao.EPSONTMT20);
			disp.setPorta(new DaldanorPortTCPImpl("127.0.0.1", impressora.getPorta()));
			disp.setTipoComunicacao(PdvDispositivoTipoComunicacao.REDE);
			disp.setDispositivo(new PdvDispositivo());
			pdv.setDispositivoImpressao(disp);
			EntradaDado fila = pdv.getEntradaDado();
			// como PdvDaldanor.iniciaDispositivos: a gaveta do caixa, e o job do sensor iniciado
			Gaveta gaveta = new Gaveta(PdvDispositivoGaveta.GENERICASENSOR);
			// Puts this drawer into PdvDaldanor's private gaveta field, so the till consults the
			// same instance the test opens.
			Field campo = PdvDaldanor.class.getDeclaredField("gaveta");
			campo.setAccessible(true);
			campo.set(pdv, gaveta);
			gaveta.iniciar();

			gaveta.abre();

			assertTrue(espera(impressora::isGavetaAberta));
			// o sensor é lido a cada 100 ms
			assertTrue(espera(fila::isEmErro));
			// Sent while the drawer is open; the count below shows it was not queued.
			fila.montaEnviaDado(DispositivoEntrada.TECLADO, Operacao.TECLA, Tecla.UM);
			assertEquals(0, teclas(fila));
			try {
				gaveta.abre();
				fail("abriu a gaveta já aberta");
			} catch (UserException e) {
				assertEquals("A gaveta já está aberta", e.getMessage());
			}
			// The refused second open sends nothing, so the printer counts one opening only.
			assertEquals(1, impressora.getAberturasGaveta());

			impressora.setGavetaAberta(false);

			assertTrue(espera(() -> !fila.isEmErro()));
			fila.montaEnviaDado(DispositivoEntrada.TECLADO, Operacao.TECLA, Tecla.UM);
			// The same key is now queued.
			assertEquals(1, teclas(fila));
		} finally {
			CaixaTeste.limpaConfigs();
		}
	}

	/** A impressora emulada não tem porta: a gaveta abre sem erro. */
	@Test
	public void abreComImpressoraEmulada() throws Exception {
		Assume.assumeFalse("precisa de display", GraphicsEnvironment.isHeadless());
		PdvTeste.telaVenda();
		PdvDaldanor pdv = PdvTeste.prepara();
		pdv.setDispositivoImpressao(new DispositivoImpressao(PdvDispositivoImpressao.EMULADOR));
		// No assertion: the test passes if abre throws nothing.
		new Gaveta(PdvDispositivoGaveta.GENERICASEMSENSOR).abre();
	}

	/** Teclas que entraram na fila do caixa. */
	private static long teclas(EntradaDado fila) throws Exception {
		// Reads EntradaDado's private fila field and counts only TECLA entries, so other queued
		// operations do not affect the result.
		Field f = EntradaDado.class.getDeclaredField("fila");
		f.setAccessible(true);
		return ((Collection<?>) f.get(fila)).stream().filter(d -> ((EntradaDado.Dado) d).operacao == Operacao.TECLA).count();
	}

	private static boolean espera(BooleanSupplier condicao) throws InterruptedException {
		// Checks up to 50 times, 100 ms apart (about 5 s); the final check is returned, so a
		// condition met during the last sleep still passes.
		for (int i = 0; i < 50 && !condicao.getAsBoolean(); i++) {
			Thread.sleep(100);
		}
		return condicao.getAsBoolean();
	}
}
