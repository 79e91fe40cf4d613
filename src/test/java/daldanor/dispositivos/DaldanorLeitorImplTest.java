package daldanor.dispositivos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import daldanor.entidades.DispositivoEntrada;
import daldanor.entidades.PdvDispositivo;
import daldanor.entidades.PdvDispositivoTipo;
import daldanor.pdv.EntradaDado;

import java.util.Collections;

import org.junit.Test;

import stubs.dispositivos.LeitorCodigoBarras;

/**
 * Job 2: a barcode read by the reader stand-in reaches the till's input as LEITOR; while the till
 * blocks the reader (ctrlOnOff), nothing arrives.
 */
public class DaldanorLeitorImplTest {

	@Test
	public void codigoLidoChegaNaEntradaEBloqueioSegura() throws Exception {
		AmbienteTeste.instalaFabrica();
		EntradaDado entrada = AmbienteTeste.instalaPdv();
		try (LeitorCodigoBarras leitor = new LeitorCodigoBarras(AmbienteTeste.LEITOR)) {
			PdvDispositivo pd = AmbienteTeste.serial(AmbienteTeste.LEITOR, PdvDispositivoTipo.LEITOR);
			// Switched on before DaldanorLeitorImpl is built, so the driver starts with this
			// setting.
			pd.setCtrlOnOff(true);
			DaldanorLeitorImpl pdvLeitor = new DaldanorLeitorImpl(pd);
			EntradaDado.EntradaParam param = new EntradaDado.EntradaParam(null, Collections.singletonList(DispositivoEntrada.LEITOR));
			// Caps how long lePacote waits for a packet; the same param object is reused below
			// with other waits.
			param.tempoEspera = 5;

			leitor.le("7891234567895");
			EntradaDado.Dado dado = entrada.lePacote(param);
			assertEquals(DispositivoEntrada.LEITOR, dado.dispositivo);
			assertEquals("7891234567895", dado.valor);

			pdvLeitor.bloqueiaLeitor();
			assertTrue(AmbienteTeste.espera(2000, leitor::isBloqueado));
			leitor.le("7890000000001");
			param.tempoEspera = 1;
			// With the reader blocked, the short wait ends with a Dado whose valor is null.
			assertNull(entrada.lePacote(param).valor);

			pdvLeitor.desbloqueiaLeitor();
			param.tempoEspera = 5;
			// The code read while blocked arrives only now, so blocking holds the read instead of
			// dropping it.
			assertEquals("7890000000001", entrada.lePacote(param).valor);
			pdvLeitor.close();
		}
	}
}
