/*
 * Checks SuperCService customer lookup against the StandInIntegracoes service, with both the API
 * host and the token host set to the same URL. The static instance is reset around each test, so
 * SuperCService.get builds it from this config. A customer outside the club must come back with
 * neither cliente nor message, and the service must have issued exactly one token for the call.
 */
package daldanor.integracao.superc.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import daldanor.entidades.servicos.ConfigSuperC;
import daldanor.integracao.StandInIntegracoes;
import daldanor.integracao.superc.entidade.ClienteRetornoConsulta;
import daldanor.service.CaixaTeste;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class SuperCServiceTest {

	private StandInIntegracoes standIn;
	private SuperCService superC;

	@Before
	public void inicia() throws Exception {
		CaixaTeste.prepara();
		standIn = new StandInIntegracoes();
		zeraInstancia();
		ConfigSuperC cfg = new ConfigSuperC();
		cfg.setHostName(standIn.url("superc"));
		cfg.setHostNameToken(standIn.url("superc"));
		cfg.setChaveAPI("apikey-superc");
		cfg.setChaveToken("segredo-superc");
		cfg.setUserName("loja01");
		cfg.setPassword("senha-loja");
		// After zeraInstancia there is no earlier instance, so get builds one from this cfg.
		superC = SuperCService.get(cfg);
	}

	@After
	public void para() throws Exception {
		standIn.para();
		zeraInstancia();
	}

	private static void zeraInstancia() throws Exception {
		Field f = SuperCService.class.getDeclaredField("instance");
		f.setAccessible(true);
		f.set(null, null);
	}

	@Test
	public void clienteForaDoClubeComToken() throws Exception {
		ClienteRetornoConsulta ana = superC.consultaCliente("39053344705");
		// A null cliente with a null message means the customer is not in the club, not that the
		// call failed.
		assertNull(ana.getCliente());
		assertNull(ana.getMessage());
		// a password-grant token for the call
		assertEquals(1, standIn.dados().getAsJsonObject("superc").getAsJsonArray("tokensEmitidos").size());
	}
}
