package daldanor.dispositivos.teclados;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import daldanor.dispositivos.AmbienteTeste;
import daldanor.entidades.DispositivoEntrada;
import daldanor.entidades.MapeamentoTecla;
import daldanor.entidades.Operacao;
import daldanor.entidades.PdvDispositivo;
import daldanor.entidades.PdvDispositivoTipo;
import daldanor.entidades.TecladoLeiaute;
import daldanor.entidades.Teclados;
import daldanor.pdv.EntradaDado;

import java.util.Collections;

import org.junit.Test;

import stubs.dispositivos.TecladoComDisplay;

/**
 * Job 7: keys of the serial keyboard (Fourth 65) reach the till's input through its layout, and
 * its display mirrors the till's prompt.
 */
public class DaldanorTecladoFourthImplTest {

	@Test
	public void teclasChegamEDisplayEspelhaAMensagem() throws Exception {
		AmbienteTeste.instalaFabrica();
		EntradaDado entrada = AmbienteTeste.instalaPdv();
		try (TecladoComDisplay teclado = new TecladoComDisplay(AmbienteTeste.TECLADO)) {
			PdvDispositivo pd = AmbienteTeste.serial(AmbienteTeste.TECLADO, PdvDispositivoTipo.TECLADO);
			TecladoLeiaute leiaute = new TecladoLeiaute();
			leiaute.setId(7);
			leiaute.setTipo(Teclados.FOURTH65);
			MapeamentoTecla abreGaveta = new MapeamentoTecla();
			abreGaveta.setCodigoTecla(9); // LIVRE1, key code 103
			abreGaveta.setOperacao(Operacao.ABRE_GAVETA);
			leiaute.getMapeamentoTeclas().add(abreGaveta);
			// The layout, with the added mapping, must be on the device record before the driver
			// is built from it.
			pd.setTecladoLeiuate(leiaute);
			DaldanorTecladoFourthImpl pdvTeclado = new DaldanorTecladoFourthImpl(pd);

			EntradaDado.EntradaParam param = new EntradaDado.EntradaParam(null, Collections.singletonList(DispositivoEntrada.TECLADO));
			param.tempoEspera = 5;
			// '1' and '2' followed by 13 arrive as a single ENTRA packet valued "12".
			teclado.pressiona('1');
			teclado.pressiona('2');
			teclado.pressiona(13);
			EntradaDado.Dado dado = entrada.lePacote(param);
			assertEquals(Operacao.ENTRA, dado.operacao);
			assertEquals("12", dado.valor);

			// Code 103 comes back as ABRE_GAVETA through the layout's added mapping.
			teclado.pressiona(103);
			assertEquals(Operacao.ABRE_GAVETA, entrada.lePacote(param).operacao);

			pdvTeclado.getDisplay().dispMensagem("CODIGO DO PRODUTO:", "CAIXA LIVRE");
			// startsWith lets extra text after the message on each display line pass; polled for
			// up to 3000 ms.
			assertTrue(AmbienteTeste.espera(3000, () -> teclado.getLinha(1).startsWith("CODIGO DO PRODUTO:") && teclado.getLinha(2).startsWith("CAIXA LIVRE")));

			pdvTeclado.desabilitarTeclas();
			assertTrue(AmbienteTeste.espera(2000, () -> !teclado.isTeclasHabilitadas()));
			pdvTeclado.close();
		}
	}
}
