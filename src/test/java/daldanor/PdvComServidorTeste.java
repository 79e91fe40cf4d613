/*
 * Base for till tests. Once per class it starts PdvServerStub with a copy of the store data in
 * which the e-mail port setting points at a free port for a test SMTP server. Before each test it
 * makes a fresh till folder holding pdv.cfg and an installed jar. The helpers read the stub's data
 * folder: chamadas counts lines in its call log, cargaDoServidor finds the carga file, and md5
 * hashes files for comparison.
 */
package daldanor;

import static org.junit.Assume.assumeTrue;

import daldanor.common.utils.DaldanorMD5;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;

import stubs.pdvserver.PdvServerStub;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.net.ServerSocket;

/**
 * A Pdv Server stand-in for the tests of a running till (needs an X display), and a configured
 * till folder for each test.
 */
abstract class PdvComServidorTeste {

	private static final String GUID = "6f1c2a9e-0b7d-4c1e-9a55-3d2f8e7b1c40";

	static File dadosServidor;
	static PdvServerStub servidor;
	static int portaSmtp;
	File pasta;

	@BeforeClass
	public static void iniciaServidor() throws Exception {
		// Without an X display the whole class is skipped and servidor stays null, which
		// paraServidor allows for.
		assumeTrue("sem DISPLAY", ProcessoPdv.temDisplay());
		dadosServidor = Files.createTempDirectory("pdvserver").toFile();
		// the store data with the e-mail settings pointing at a free port for the test SMTP server
		JsonObject dados = JsonParser.parseString(new String(Files.readAllBytes(new File("stubs/pdvserver-data/dados.json").toPath()),
				StandardCharsets.UTF_8)).getAsJsonObject();
		// Binds port 0 only to learn a free port number, then releases it for the test SMTP
		// server.
		try (ServerSocket s = new ServerSocket(0)) {
			portaSmtp = s.getLocalPort();
		}
		for (JsonElement cfg : dados.getAsJsonObject("cadastro").getAsJsonArray("configpdv")) {
			if ("EMAIL_PORTASSH".equals(cfg.getAsJsonObject().get("config").getAsString())) {
				cfg.getAsJsonObject().addProperty("valor", String.valueOf(portaSmtp));
			}
		}
		Files.write(new File(dadosServidor, "dados.json").toPath(), dados.toString().getBytes(StandardCharsets.UTF_8));
		// Port 0 is passed here, and the port actually used is read back with getPorta.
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
		// Removes an update jar and a call log left by an earlier test, so no update is offered
		// and the calls counted are only this test's.
		new File(dadosServidor, "atualiza/DaldanorPdv.jar").delete();
		new File(dadosServidor, "chamadas.log").delete();
	}

	static String md5(File f) throws Exception {
		try (InputStream in = new FileInputStream(f)) {
			return DaldanorMD5.getMD5(in);
		}
	}

	static int chamadas(String fim) throws Exception {
		int n = 0;
		for (String linha : Files.readAllLines(new File(dadosServidor, "chamadas.log").toPath())) {
			if (linha.endsWith(fim)) n++;
		}
		return n;
	}

	static File cargaDoServidor() {
		// Takes the first .db file in the carga folder of store 1, and fails if there is none.
		return new File(dadosServidor, "cargatabelas/1").listFiles((d, n) -> n.endsWith(".db"))[0];
	}
}
