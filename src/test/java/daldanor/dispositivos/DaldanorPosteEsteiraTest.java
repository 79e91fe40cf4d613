package daldanor.dispositivos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import daldanor.entidades.PdvDispositivoTipo;

import org.junit.Test;

import stubs.dispositivos.Esteira;
import stubs.dispositivos.PosteSinalizacao;

/**
 * Job 7 (self-checkout): the signal post (Laurenti commands) and the conveyor follow the till's
 * calls on their stand-ins.
 */
public class DaldanorPosteEsteiraTest {

	@Test
	public void posteLaurentiAcendeUmaLuzPorVez() throws Exception {
		AmbienteTeste.instalaFabrica();
		try (PosteSinalizacao poste = new PosteSinalizacao(AmbienteTeste.POSTE, true)) {
			DaldanorPosteSinalizacaoLaurenti pdvPoste = new DaldanorPosteSinalizacaoLaurenti(AmbienteTeste.serial(AmbienteTeste.POSTE, PdvDispositivoTipo.POSTE_SINALIZACAO));
			pdvPoste.acendeVerde();
			// Polled for up to 2000 ms; equals demands the exact state string, trailing space
			// included.
			assertTrue(AmbienteTeste.espera(2000, () -> poste.getEstado().equals("VERDE ")));
			pdvPoste.acendeVermelho();
			assertTrue(AmbienteTeste.espera(2000, () -> poste.getEstado().equals("VERMELHO")));
			pdvPoste.apagaTodos();
			assertTrue(AmbienteTeste.espera(2000, () -> poste.getEstado().isEmpty()));
			pdvPoste.close();
		}
	}

	/** The reply must be read 100 ms after the command; a reply the port job drained first leaves aguardandoResposta. */
	private static void transporta(DaldanorEsteiraLaurentiImpl esteira) {
		// Tries at most five transports and stops at the first one that leaves no reply pending;
		// after five it returns quietly and the caller's assertions decide.
		for (int i = 0; i < 5; i++) {
			esteira.transportaMercadoria();
			if (!esteira.isAguardandoResposta()) {
				return;
			}
		}
	}

	@Test
	public void esteiraTransportaEAcusaBloqueio() throws Exception {
		AmbienteTeste.instalaFabrica();
		try (Esteira esteira = new Esteira(AmbienteTeste.ESTEIRA)) {
			DaldanorEsteiraLaurentiImpl pdvEsteira = new DaldanorEsteiraLaurentiImpl(AmbienteTeste.serial(AmbienteTeste.ESTEIRA, PdvDispositivoTipo.ESTEIRA_SELF));
			transporta(pdvEsteira);
			assertFalse(pdvEsteira.isErroTransporte());
			assertEquals(1, esteira.getTransportes());

			esteira.setBloqueada(true);
			transporta(pdvEsteira);
			assertTrue(pdvEsteira.isErroTransporte());

			esteira.setBloqueada(false);
			// resetaErro is retried up to five times, stopping as soon as the error flag is clear.
			for (int i = 0; i < 5 && pdvEsteira.isErroTransporte(); i++) {
				pdvEsteira.resetaErro();
			}
			assertFalse(pdvEsteira.isErroTransporte());
			pdvEsteira.close();
		}
	}
}
