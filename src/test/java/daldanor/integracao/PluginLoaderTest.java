/*
 * Builds a plugin jar at run time and checks that PluginLoader.loadPlugins picks it up from
 * ./plugins. The example source is compiled with the system Java compiler against the test class
 * path, and its single class is packed into a jar. The system property the plugin sets is cleared
 * beforehand, so its presence afterwards proves the plugin's init ran. The finally block removes
 * the jar, the temporary class folder, and the plugins folder only if this test created it.
 */
package daldanor.integracao;

import static org.junit.Assert.assertNotNull;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Comparator;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.tools.JavaCompiler;
import javax.tools.ToolProvider;

import org.junit.Test;

public class PluginLoaderTest {

	/**
	 * Builds the example plugin jar from stubs/plugins into ./plugins (the folder the till reads)
	 * and checks that the loader runs its init.
	 */
	@Test
	public void carregaJarDaPastaPlugins() throws Exception {
		File pasta = new File("plugins");
		// Recorded before anything is written, so cleanup never deletes a plugins folder that
		// already existed.
		boolean criouPasta = !pasta.exists();
		File classes = Files.createTempDirectory("plugin").toFile();
		File jar = new File(pasta, "PluginExemplo.jar");
		try {
			JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
			// Null streams send compiler messages to the standard output and error, and a nonzero
			// return code means the compile failed.
			int rc = javac.run(null, null, null, "-cp", System.getProperty("java.class.path"), "-d", classes.getPath(),
					"stubs/plugins/src/daldanor/plugin/PluginExemplo.java");
			if (rc != 0) {
				throw new IllegalStateException("plugin não compilou");
			}
			pasta.mkdirs();
			try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
				// The entry path must match the class's package folders for a class loader to find
				// it by name.
				out.putNextEntry(new JarEntry("daldanor/plugin/PluginExemplo.class"));
				out.write(Files.readAllBytes(new File(classes, "daldanor/plugin/PluginExemplo.class").toPath()));
				out.closeEntry();
			}
			System.clearProperty("daldanor.plugin.PluginExemplo");

			PluginLoader.loadPlugins();

			assertNotNull(System.getProperty("daldanor.plugin.PluginExemplo"));
		} finally {
			jar.delete();
			if (criouPasta) {
				pasta.delete();
			}
			// Deletes in reverse path order so each file goes before the folder that holds it.
			Files.walk(classes.toPath()).sorted(Comparator.reverseOrder()).map(java.nio.file.Path::toFile).forEach(File::delete);
		}
	}
}
