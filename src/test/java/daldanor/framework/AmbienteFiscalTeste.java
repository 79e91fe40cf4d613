package daldanor.framework;

import daldanor.dispositivos.nf.NfRemoto;
import daldanor.dispositivos.sat.SatRemoto;
import daldanor.pdv.nf.DaldanorNF;
import daldanor.pdv.nf.VendaNF;
import daldanor.pdv.sat.PastasSatTeste;
import daldanor.sat.SATDaldanorGenerico;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Properties;

import stubs.sefaz.SefazServidor;

/**
 * Shared set-up of the fiscal tests: a pdv.cfg in a temporary folder, the SAT stand-in state
 * folder, the web-service .ini of the SEFAZ stand-in, an A1 test certificate made with keytool,
 * and the Integrador's SAT and NF servers started once for the JVM.
 */
public final class AmbienteFiscalTeste {

	/**
	 * Fixed ports: the SAT and NF ports are also written to pdv.cfg, so servers and clients meet
	 * on them.
	 */
	public static final int PORTA_SAT = 19156;
	public static final int PORTA_NF = 19157;
	public static final int PORTA_SEFAZ = 17960;
	public static final String CNPJ = "12345678000195";
	public static final String SENHA = "123456";

	private static File dir;
	private static SefazServidor sefaz;
	private static boolean servidoresIniciados;

	private AmbienteFiscalTeste() {
	}

	/**
	 * Created once per JVM: the first call writes pdv.cfg and sets the system properties; later
	 * calls return the same folder.
	 */
	public static synchronized File dir() throws IOException {
		if (dir == null) {
			dir = Files.createTempDirectory("fiscal").toFile();
			Properties cfg = new Properties();
			cfg.setProperty("portaSat", String.valueOf(PORTA_SAT));
			cfg.setProperty("portaNf", String.valueOf(PORTA_NF));
			cfg.setProperty("servicoSat", "true");
			cfg.setProperty("servicoNf", "true");
			cfg.setProperty("ambienteNf", "0");
			cfg.setProperty("tipoServicoNf", "0");
			cfg.setProperty("consultaUltimaSessao", "true");
			cfg.setProperty("codigoAtivacao", "12345678");
			// certificado calls dir() again; dir is already set at this point and the lock is
			// reentrant, so it just returns.
			cfg.setProperty("certificadoNf", certificado("teste-a1.pfx", 0, 365).getAbsolutePath());
			cfg.setProperty("certificadoSenhaNf", SENHA);
			cfg.setProperty("estadoNf", "SP");
			try (OutputStream out = new FileOutputStream(new File(dir, "pdv.cfg"))) {
				cfg.store(out, "");
			}
			// Set only after pdv.cfg is written, so the configuration finds the file.
			DaldanorConfig.setDirPath(dir.getAbsolutePath());
			System.setProperty("sat.dir", new File(dir, "sat").getAbsolutePath());
			System.setProperty("nfe.arquivoWebService", new File("stubs/src/main/resources/sefaz/WebServicesNfe-local.ini").getAbsolutePath());
		}
		return dir;
	}

	/**
	 * A1 certificate (PKCS12) with the CNPJ in the CN, as the README's keytool command makes it;
	 * inicioDias shifts the start date (negative = in the past).
	 */
	public static File certificado(String nome, int inicioDias, int validadeDias) throws IOException {
		File arquivo = new File(dir(), nome);
		// An existing file is reused as is, so a second call with the same name but other dates
		// gets the first certificate.
		if (!arquivo.exists()) {
			String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
			// keytool needs a signed offset: inicioDias 0 gives "+0d" and −10 gives "-10d";
			// validity counts from that start.
			ProcessBuilder pb = new ProcessBuilder(keytool, "-genkeypair", "-alias", "teste", "-keyalg", "RSA", "-keysize", "2048",
					"-startdate", (inicioDias < 0 ? "" : "+") + inicioDias + "d", "-validity", String.valueOf(validadeDias),
					"-dname", "CN=EMPRESA TESTE LTDA:" + CNPJ + ", OU=Teste, O=Teste, L=Sao Paulo, ST=SP, C=BR",
					"-storetype", "PKCS12", "-keystore", arquivo.getAbsolutePath(), "-storepass", SENHA, "-keypass", SENHA);
			// stderr merged into stdout so keytool's messages go into the exception; the output is
			// read before waitFor.
			pb.redirectErrorStream(true);
			try {
				Process p = pb.start();
				String saida = new String(p.getInputStream().readAllBytes());
				if (p.waitFor() != 0)
					throw new IOException("keytool falhou: " + saida);
			} catch (InterruptedException e) {
				throw new IOException(e);
			}
		}
		return arquivo;
	}

	public static byte[] certificadoBytes() throws IOException {
		return Files.readAllBytes(certificado("teste-a1.pfx", 0, 365).toPath());
	}

	public static synchronized void iniciaSefaz() throws IOException {
		dir();
		// Up to 51 attempts 100 ms apart (about 5 s) while the port is still taken; on the 51st
		// failure the last IOException is thrown.
		for (int i = 0; sefaz == null; i++) {
			// A new SefazServidor for each attempt.
			SefazServidor servidor = new SefazServidor(30);
			try {
				servidor.iniciar(PORTA_SEFAZ);
				sefaz = servidor;
			} catch (IOException e) {
				if (i == 50)
					throw e;
				try {
					Thread.sleep(100);
				} catch (InterruptedException ie) {
					throw new IOException(ie);
				}
			}
		}
	}

	public static synchronized void paraSefaz() {
		if (sefaz != null) {
			sefaz.parar();
			// Cleared so a later iniciaSefaz starts a new server.
			sefaz = null;
		}
	}

	/**
	 * What the PDV does when it starts (PdvController): asks the NF server for the SEFAZ status,
	 * which also takes the server out of contingency when SEFAZ answers.
	 */
	public static DaldanorNF consultaStatusSefaz() {
		DaldanorNF daldanorNF = new DaldanorNF();
		VendaNF vendaNF = new VendaNF();
		vendaNF.setCnpjLoja(CNPJ);
		daldanorNF.setVendaNF(vendaNF);
		return new NfRemoto("127.0.0.1", PORTA_NF).consultaStatusServico(daldanorNF);
	}

	/**
	 * DaldanorNFe keeps its replies in ./nfresponse, named by store(3) + till(3) + COO + date.
	 */
	public static void limpaRespostasNf(int loja, int pdv) {
		File pasta = new File("nfresponse");
		// E.g. loja 901 and pdv 2 give "901002"; only that till's replies are deleted.
		String prefixo = String.format("%03d%03d", loja, pdv);
		File[] arquivos = pasta.listFiles((d, nome) -> nome.startsWith(prefixo));
		// listFiles returns null when the folder does not exist.
		if (arquivos != null) {
			for (File arquivo : arquivos)
				arquivo.delete();
		}
		String[] restantes = pasta.list();
		// The folder is removed only once it is empty.
		if (restantes != null && restantes.length == 0)
			pasta.delete();
	}

	/** The Integrador's SAT and NF servers, as DaldanorIntegrador starts them from pdv.cfg. */
	public static synchronized void iniciaServidores() throws Exception {
		dir();
		// SEFAZ is started on every call because paraSefaz may have stopped it; the Integrador's
		// servers only once.
		iniciaSefaz();
		if (!servidoresIniciados) {
			// SAT state goes to the temporary folder before the SAT server starts.
			PastasSatTeste.redireciona(SATDaldanorGenerico.get(), dir.getAbsolutePath());
			DaldanorSATServer.getInstance(DaldanorConfig.getInstance().getEnderecoServidor(), SATDaldanorGenerico.get()).iniciarServico();
			DaldanorNFServer.getInstance().iniciarServicos();
			SatRemoto sat = new SatRemoto("127.0.0.1", PORTA_SAT, "12345678", 0.08);
			// Waits up to 100 × 100 ms for the SAT server to answer; getClientesConectados throws
			// IllegalStateException until then, and after the last attempt the set-up goes on
			// anyway.
			for (int i = 0; i < 100; i++) {
				try {
					sat.getClientesConectados();
					break;
				} catch (IllegalStateException e) {
					Thread.sleep(100);
				}
			}
			// Same wait, up to 10 s, for the NF server.
			for (int i = 0; i < 100 && !DaldanorNFServer.getInstance().isExecutandoServico(); i++) {
				Thread.sleep(100);
			}
			consultaStatusSefaz();
			servidoresIniciados = true;
		}
	}
}
