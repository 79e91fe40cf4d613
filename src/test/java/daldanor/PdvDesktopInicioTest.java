package daldanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import daldanor.common.utils.DaldanorMD5;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.pdvserver.PdvServerStub;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Start of a configured till against the Pdv Server stand-in (needs an X display): the update
 * check, the carga and the movement template, the refused licence, the 60-second sync job, and
 * the configuration form of the running till (test e-mail through GreenMail on 127.0.0.1:3025,
 * the port of the stand-in's store data, and the carga button).
 */
public class PdvDesktopInicioTest {

	private static final String GUID = "6f1c2a9e-0b7d-4c1e-9a55-3d2f8e7b1c40";

	private static File dadosServidor;
	private static PdvServerStub servidor;
	private File pasta;

	@BeforeClass
	public static void iniciaServidor() throws Exception {
		assumeTrue("sem DISPLAY", ProcessoPdv.temDisplay());
		dadosServidor = Files.createTempDirectory("pdvserver").toFile();
		Files.copy(new File("stubs/pdvserver-data/dados.json").toPath(), new File(dadosServidor, "dados.json").toPath(), StandardCopyOption.REPLACE_EXISTING);
		servidor = new PdvServerStub(0, dadosServidor);
		servidor.inicia();
	}

	@AfterClass
	public static void paraServidor() {
		if (servidor != null) servidor.para();
	}

	@Before
	public void pastaConfigurada() throws Exception {
		pasta = Files.createTempDirectory("pdv").toFile();
		String cfg = "servidor=http://127.0.0.1:" + servidor.getPorta() + "\ncodigo_loja=1\ncodigo_pdv=1\nguid_pdv=" + GUID
				+ "\napp_context_path=" + pasta.getAbsolutePath() + "\n";
		Files.write(new File(pasta, "pdv.cfg").toPath(), cfg.getBytes(StandardCharsets.UTF_8));
		Files.write(new File(pasta, "DaldanorPdv.jar").toPath(), "versao instalada".getBytes(StandardCharsets.UTF_8));
		new File(dadosServidor, "atualiza/DaldanorPdv.jar").delete();
		new File(dadosServidor, "chamadas.log").delete();
	}

	private static String md5(File f) throws Exception {
		try (InputStream in = new FileInputStream(f)) {
			return DaldanorMD5.getMD5(in);
		}
	}

	private static int chamadas(String fim) throws Exception {
		int n = 0;
		for (String linha : Files.readAllLines(new File(dadosServidor, "chamadas.log").toPath())) {
			if (linha.endsWith(fim)) n++;
		}
		return n;
	}

	@Test
	public void versaoNovaNoServidorEBaixadaConferidaETerminaComNove() throws Exception {
		File nova = new File(dadosServidor, "atualiza/DaldanorPdv.jar");
		nova.getParentFile().mkdirs();
		Files.write(nova.toPath(), "versao nova do pdv".getBytes(StandardCharsets.UTF_8));

		ProcessoPdv p = ProcessoPdv.executa(pasta, 90, "inicio", "60");

		assertEquals(p.saida, 9, p.codigoSaida);
		assertEquals(md5(nova), md5(new File(pasta, "DaldanorPdv.jar")));
		assertEquals("versao instalada", new String(Files.readAllBytes(new File(pasta, "DaldanorPdv.jar.bkp").toPath()), StandardCharsets.UTF_8));
	}

	@Test
	public void formularioDoPdvEmFuncionamentoEnviaEmailDeTesteEBaixaACarga() throws Exception {
		GreenMail smtp = new GreenMail(ServerSetupTest.SMTP);
		smtp.setUser("pdv@loja.local", "pdv@loja.local", "senha");
		smtp.start();
		try {
			ProcessoPdv p = ProcessoPdv.executa(pasta, 120, "formulario");

			assertEquals(p.saida, 0, p.codigoSaida);
			assertTrue(p.saida, p.saida.contains("TELA: Foi realizado o envio com sucesso para o email: gerente@loja.local"));
			assertEquals("EMAIL DE TESTE", smtp.getReceivedMessages()[0].getSubject());
			assertTrue(p.saida, p.saida.contains("CARGA: concluida"));
			// uma carga no inicio e outra pelo botao do formulario
			assertEquals(2, chamadas(" file cargatabelas/1/" + cargaDoServidor().getName()));
			assertEquals(md5(cargaDoServidor()), md5(new File(pasta, "banco/pdvCad.db")));
		} finally {
			smtp.stop();
		}
	}

	private static File cargaDoServidor() {
		return new File(dadosServidor, "cargatabelas/1").listFiles((d, n) -> n.endsWith(".db"))[0];
	}

	@Test
	public void iniciaComCargaTemplateLicencaRecusadaEJobDeSincronizacao() throws Exception {
		ProcessoPdv p = ProcessoPdv.executa(pasta, 150, "inicio", "75");

		assertEquals(p.saida, 0, p.codigoSaida);
		assertTrue(p.saida, p.saida.contains("TELA: Endereço Daldanor Pdv Server: http://127.0.0.1:" + servidor.getPorta()));
		assertTrue(p.saida, p.saida.contains("TELA: Baixando arquivo carga de tabelas"));
		assertTrue(p.saida, p.saida.contains("TELA: Buscando as informações do pdv no servidor..."));
		// a tela de venda montou e o loop de eventos do pdv comecou
		assertTrue(p.saida, p.saida.contains("Pdv 1 iniciado"));

		assertEquals(md5(cargaDoServidor()), md5(new File(pasta, "banco/pdvCad.db")));
		assertTrue(new File(pasta, "banco/pdvMov.db").exists());
		assertTrue(new File(pasta, "banco/" + new SimpleDateFormat("ddMMyyyy").format(new Date()) + "Mov.db").exists());
		assertTrue(p.saida, p.saida.contains("LICENCA: Licença recusada pelo servidor de licenças"));

		// o job de 60 s repete licenca, carga e compatibilidade; sem licenca a fila nao e enviada
		assertTrue(chamadas("/registraLicenca") >= 2);
		assertTrue(chamadas("/verificaCarga") >= 2);
		assertTrue(chamadas("/validaEguardaOperadorLogado") >= 1);
		assertEquals(0, chamadas("/incluirFilaServidor"));
	}
}
