package daldanor.integracao.letmein;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import daldanor.entidades.servicos.ConfigServicoLetmein;
import daldanor.integracao.StandInIntegracoes;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class LetmeinServiceTest {

	private StandInIntegracoes standIn;
	private LetmeinService letmein;

	@Before
	public void inicia() throws Exception {
		standIn = new StandInIntegracoes();
		ConfigServicoLetmein cfg = new ConfigServicoLetmein();
		cfg.setHostName(standIn.url("letmein"));
		cfg.setEmail("loja@exemplo.com.br");
		cfg.setPassword("senha-letmein");
		letmein = new LetmeinService(cfg);
	}

	@After
	public void para() {
		standIn.para();
	}

	@Test
	public void qrCodeIdentificaClienteUmaVez() throws Exception {
		LetmeinResponse maria = letmein.consulta("QR-MARIA-0001");
		assertEquals("", maria.getMessage());
		assertEquals("MARIA DA SILVA", maria.getName());
		assertEquals("maria@exemplo.com.br", maria.getEmail());
		// the code is spent, and the session was closed after the lookup
		assertEquals("QR Code inválido ou expirado", letmein.consulta("QR-MARIA-0001").getMessage());
		assertTrue(standIn.dados().getAsJsonObject("letmein").getAsJsonArray("sessoes").isEmpty());
	}
}
