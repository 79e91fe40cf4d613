package daldanor;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Starts OperadorSimulado in a new JVM with the test class path, in the folder given (the till
 * keeps pdv.cfg and its files in its working folder), on the X display of the environment.
 */
class ProcessoPdv {

	int codigoSaida;
	String saida;

	static boolean temDisplay() {
		return System.getenv("DISPLAY") != null;
	}

	static ProcessoPdv executa(File pasta, int limiteSegundos, String... args) throws IOException, InterruptedException {
		List<String> cmd = new ArrayList<>();
		cmd.add(new File(System.getProperty("java.home"), "bin/java").getPath());
		// This lets the child's unnamed module reach the sun.jvmstat.monitor classes.
		cmd.add("--add-exports");
		cmd.add("jdk.internal.jvmstat/sun.jvmstat.monitor=ALL-UNNAMED");
		cmd.add("-Djava.awt.headless=false");
		cmd.add("-cp");
		// the child runs in another folder: relative class path entries must become absolute
		List<String> cp = new ArrayList<>();
		for (String e : System.getProperty("java.class.path").split(File.pathSeparator)) {
			cp.add(new File(e).getAbsolutePath());
		}
		cmd.add(String.join(File.pathSeparator, cp));
		cmd.add(OperadorSimulado.class.getName());
		cmd.addAll(Arrays.asList(args));
		File log = new File(pasta, "processo.log");
		// stdout and stderr of the child go to the same processo.log in pasta. Any log left there
		// by an earlier run is truncated and overwritten.
		Process p = new ProcessBuilder(cmd).directory(pasta).redirectErrorStream(true).redirectOutput(log).start();
		ProcessoPdv ret = new ProcessoPdv();
		// A child still running after limiteSegundos is killed and waited for, so the log is
		// complete before it is read. codigoSaida -1 marks the timeout.
		if (!p.waitFor(limiteSegundos, TimeUnit.SECONDS)) {
			p.destroyForcibly().waitFor();
			ret.codigoSaida = -1;
		} else {
			ret.codigoSaida = p.exitValue();
		}
		// The log is read only after the child has ended, and it is decoded as UTF-8.
		ret.saida = new String(java.nio.file.Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
		return ret;
	}
}
