package daldanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Start of a configured till against the Pdv Server stand-in (needs an X display): the update
 * check, the carga and the movement template, the refused licence, and the 60-second sync job.
 */
public class PdvDesktopInicioTest extends PdvComServidorTeste {

	@Test
	public void versaoNovaNoServidorEBaixadaConferidaETerminaComNove() throws Exception {
		// A jar under atualiza is served as the newer version.
		File nova = new File(dadosServidor, "atualiza/DaldanorPdv.jar");
		nova.getParentFile().mkdirs();
		Files.write(nova.toPath(), "versao nova do pdv".getBytes(StandardCharsets.UTF_8));

		ProcessoPdv p = ProcessoPdv.executa(pasta, 90, "inicio", "60");

		// Exit code 9 follows a downloaded update.
		assertEquals(p.saida, 9, p.codigoSaida);
		assertEquals(md5(nova), md5(new File(pasta, "DaldanorPdv.jar")));
		// The previously installed jar is kept as DaldanorPdv.jar.bkp.
		assertEquals("versao instalada", new String(Files.readAllBytes(new File(pasta, "DaldanorPdv.jar.bkp").toPath()), StandardCharsets.UTF_8));
	}

	@Test
	public void iniciaComCargaTemplateLicencaRecusadaEJobDeSincronizacao() throws Exception {
		// Watches for 95 s, longer than one 60-second job period, so each job call appears at
		// least twice. 180 s is the outer limit.
		ProcessoPdv p = ProcessoPdv.executa(pasta, 180, "inicio", "95");

		assertEquals(p.saida, 0, p.codigoSaida);
		assertTrue(p.saida, p.saida.contains("TELA: Endereço Daldanor Pdv Server: http://127.0.0.1:" + servidor.getPorta()));
		assertTrue(p.saida, p.saida.contains("TELA: Baixando arquivo carga de tabelas"));
		assertTrue(p.saida, p.saida.contains("TELA: Buscando as informações do pdv no servidor..."));
		// a tela de venda montou e o loop de eventos do pdv comecou
		assertTrue(p.saida, p.saida.contains("Pdv 1 iniciado"));

		assertEquals(md5(cargaDoServidor()), md5(new File(pasta, "banco/pdvCad.db")));
		assertTrue(new File(pasta, "banco/pdvMov.db").exists());
		// The movement file is named with the current date in ddMMyyyy format.
		assertTrue(new File(pasta, "banco/" + new SimpleDateFormat("ddMMyyyy").format(new Date()) + "Mov.db").exists());
		assertTrue(p.saida, p.saida.contains("LICENCA: Licença recusada pelo servidor de licenças"));

		// o job de 60 s repete licenca, carga e compatibilidade; sem licenca a fila nao e enviada
		assertTrue(chamadas("/registraLicenca") >= 2);
		assertTrue(chamadas("/verificaCarga") >= 2);
		assertTrue(chamadas("/validaEguardaOperadorLogado") >= 1);
		assertEquals(0, chamadas("/incluirFilaServidor"));
	}
}
