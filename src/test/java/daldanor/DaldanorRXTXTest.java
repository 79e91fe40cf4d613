package daldanor;

import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Assume;
import org.junit.Test;

import stubs.dispositivos.DispositivoSerial;

/**
 * Job 8: DaldanorRXTX, como o README o roda, imprime as versões do RXTX e abre COM11 quando um
 * pseudo-terminal stand-in tem esse nome na pasta de trabalho. O programa deixa a porta aberta e
 * não termina sozinho, então roda num processo à parte que o teste encerra.
 */
public class DaldanorRXTXTest {

	@Test
	public void imprimeVersoesEAbreCom11() throws Exception {
		// Skipped, not failed, when /usr/bin/socat is not executable.
		Assume.assumeTrue("precisa do socat", new File("/usr/bin/socat").canExecute());
		File dir = Files.createTempDirectory("rxtx").toFile();
		Process java = null;
		// Creates COM11 inside the temporary folder. Anything sent to it is ignored.
		try (DispositivoSerial com11 = new DispositivoSerial(new File(dir, "COM11").getPath()) {
			@Override
			protected void recebe(byte[] dados) {
			}

			@Override
			protected void comando(String linha) {
			}
		}) {
			// A separate JVM with this test's class path. Its working folder is dir, so COM11
			// resolves there, and gnu.io.rxtx.SerialPorts names the port.
			java = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Dgnu.io.rxtx.SerialPorts=COM11", "-cp",
					System.getProperty("java.class.path"), "stubs.dispositivos.RxtxInicio", "daldanor.DaldanorRXTX")
					.directory(dir).redirectErrorStream(true).start();
			StringBuilder saida = new StringBuilder();
			try (BufferedReader r = new BufferedReader(new InputStreamReader(java.getInputStream(), StandardCharsets.UTF_8))) {
				String linha;
				while ((linha = r.readLine()) != null) {
					saida.append(linha).append('\n');
					// The program never ends on its own, so reading stops at "open" or at the
					// first exception line.
					if (linha.equals("open") || linha.contains("Exception")) {
						break;
					}
				}
			}
			String texto = saida.toString();
			assertTrue(texto, texto.contains("Version = RXTX-"));
			assertTrue(texto, texto.contains("Version Native = RXTX-"));
			// "open" must come right after the validation line.
			assertTrue(texto, texto.contains("Finalizado a validação\nopen\n"));
		} finally {
			if (java != null) {
				// Destroyed in finally so the program does not keep running when an assertion
				// fails.
				java.destroy();
				java.waitFor(10, TimeUnit.SECONDS);
			}
		}
	}
}
