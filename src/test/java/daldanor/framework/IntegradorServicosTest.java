/*
 * Exercises the Integrador's SAT and NF services end to end. After startup both must answer,
 * settings saved through DaldanorConfig must land in pdv.cfg, and stopping and restarting each
 * service must show in its remote status. The two helpers poll up to 50 times, 100 ms apart (about
 * five seconds), and return the last value seen, so a timeout shows up as an assertion mismatch
 * rather than an exception.
 */
package daldanor.framework;

import static org.junit.Assert.assertEquals;

import daldanor.dispositivos.sat.SatRemoto;
import daldanor.pdv.nf.DaldanorNF;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

import org.junit.Test;

/**
 * The Integrador: services started from pdv.cfg, settings written back to pdv.cfg, and the stop
 * and start of each service (the buttons of its window).
 */
public class IntegradorServicosTest {

	private final SatRemoto sat = new SatRemoto("127.0.0.1", AmbienteFiscalTeste.PORTA_SAT, "12345678", 0.08);

	private int consultaSat() {
		// Each query uses a fresh random session number from 1 to 999998. For example,
		// Math.random() of 0.5 gives 1 + 499999 = 500000.
		return sat.ConsultarSAT(1 + (int) (Math.random() * 999998)).getEEEEE();
	}

	private int aguardaSat(int esperado) throws InterruptedException {
		int codigo = consultaSat();
		for (int i = 0; i < 50 && codigo != esperado; i++) {
			Thread.sleep(100);
			codigo = consultaSat();
		}
		return codigo;
	}

	private DaldanorNF.TipoErro aguardaNf(DaldanorNF.TipoErro esperado) throws InterruptedException {
		// Same polling as aguardaSat, but it waits on the error type of the SEFAZ status query.
		DaldanorNF.TipoErro erro = AmbienteFiscalTeste.consultaStatusSefaz().getErro();
		for (int i = 0; i < 50 && erro != esperado; i++) {
			Thread.sleep(100);
			erro = AmbienteFiscalTeste.consultaStatusSefaz().getErro();
		}
		return erro;
	}

	@Test
	public void iniciaParaEGravaConfiguracao() throws Exception {
		AmbienteFiscalTeste.iniciaServidores();
		// This first SAT query is not polled, so the SAT server must already answer 8000 when
		// iniciaServidores returns; the NF status is waited on.
		assertEquals(8000, consultaSat());
		assertEquals(DaldanorNF.TipoErro.SEM_ERRO, aguardaNf(DaldanorNF.TipoErro.SEM_ERRO));

		DaldanorConfig.getInstance().setCnpjSH("16716114000172");
		DaldanorConfig.getInstance().setSignAC("ASSINATURA-AC");
		// After gravar, pdv.cfg is read back as plain Properties to check the two new values and
		// that the SAT port set at startup is still written.
		DaldanorConfig.getInstance().gravar();
		Properties gravado = new Properties();
		try (InputStream in = new FileInputStream(new File(AmbienteFiscalTeste.dir(), "pdv.cfg"))) {
			gravado.load(in);
		}
		assertEquals("16716114000172", gravado.getProperty("cnpjSH"));
		assertEquals("ASSINATURA-AC", gravado.getProperty("signAC"));
		assertEquals(String.valueOf(AmbienteFiscalTeste.PORTA_SAT), gravado.getProperty("portaSat"));

		DaldanorSATServer.getInstance().pararServico();
		// A stopped SAT service reports code 0, and 8000 again after the restart.
		assertEquals(0, aguardaSat(0));
		DaldanorSATServer.getInstance().iniciarServico();
		assertEquals(8000, aguardaSat(8000));

		DaldanorNFServer.getInstance().pararServico();
		// With the NF service stopped, the status query gives TENTAR_NOVAMENTE until it is started
		// again.
		assertEquals(DaldanorNF.TipoErro.TENTAR_NOVAMENTE, aguardaNf(DaldanorNF.TipoErro.TENTAR_NOVAMENTE));
		DaldanorNFServer.getInstance().iniciarServicos();
		assertEquals(DaldanorNF.TipoErro.SEM_ERRO, aguardaNf(DaldanorNF.TipoErro.SEM_ERRO));
	}
}
