/*
 * Runs the till in a new process from an empty folder, so it shows its configuration form, and
 * lets OperadorSimulado save or cancel that form. Each test then reads the pdv.cfg left in the
 * folder as properties. Saving writes the four fields, a short GUID is refused with an error
 * message, and cancelling keeps only the suggested GUID.
 */
package daldanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

/**
 * First start of the till without pdv.cfg: the configuration form (needs an X display).
 */
public class PdvDesktopConfiguracaoTest {

	private static final String GUID = "6f1c2a9e-0b7d-4c1e-9a55-3d2f8e7b1c40";

	private File pasta;

	@Before
	public void pastaNova() throws Exception {
		// Skipped without an X display, since the form needs real windows.
		assumeTrue("sem DISPLAY", ProcessoPdv.temDisplay());
		pasta = Files.createTempDirectory("pdvcfg").toFile();
	}

	private Properties cfg() throws Exception {
		Properties p = new Properties();
		// Read as UTF-8 so that accented values load correctly; Properties.load on a raw stream
		// would assume ISO-8859-1.
		try (InputStreamReader in = new InputStreamReader(new FileInputStream(new File(pasta, "pdv.cfg")), StandardCharsets.UTF_8)) {
			p.load(in);
		}
		return p;
	}

	@Test
	public void gravarEscreveOPdvCfgETermina() throws Exception {
		ProcessoPdv p = ProcessoPdv.executa(pasta, 60, "grava", "1", "1", GUID, "http://127.0.0.1:8090");
		assertEquals(p.saida, 0, p.codigoSaida);
		Properties cfg = cfg();
		assertEquals("1", cfg.getProperty("codigo_loja"));
		assertEquals("1", cfg.getProperty("codigo_pdv"));
		assertEquals(GUID, cfg.getProperty("guid_pdv"));
		assertEquals("http://127.0.0.1:8090", cfg.getProperty("servidor"));
	}

	@Test
	public void guidCurtoMostraOErroENaoGrava() throws Exception {
		ProcessoPdv p = ProcessoPdv.executa(pasta, 60, "grava", "1", "1", "curto-demais", "http://127.0.0.1:8090");
		assertEquals(p.saida, 0, p.codigoSaida);
		// The process still exits with 0 here, so the refusal shows only in the printed message
		// and in the missing codigo_loja.
		assertTrue(p.saida, p.saida.contains("TELA: Erro na inicialização da aplicação:  GUID deve possuir no minimo 36 caracteres"));
		assertFalse(cfg().containsKey("codigo_loja"));
	}

	@Test
	public void cancelarTerminaSemConfigurar() throws Exception {
		ProcessoPdv p = ProcessoPdv.executa(pasta, 60, "cancela");
		assertEquals(p.saida, 0, p.codigoSaida);
		Properties cfg = cfg();
		assertFalse(cfg.containsKey("servidor"));
		// o guid sugerido no formulario ja fica gravado
		assertEquals(36, cfg.getProperty("guid_pdv").length());
	}
}
