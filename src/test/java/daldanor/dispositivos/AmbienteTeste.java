/*
 * Prepares a minimal till for the device tests. A static block runs once when the class loads: it
 * gives RXTX the five serial paths through gnu.io.rxtx.SerialPorts, and it starts the job main
 * loop unless its thread pool already exists. instalaFabrica and instalaPdv each install their
 * singleton only when none is present, so tests may call them repeatedly and in any order. serial
 * builds a 9600 baud, 8N1 serial device description, and espera polls a condition until a
 * deadline.
 */
package daldanor.dispositivos;

import daldanor.common.exceptions.ApplicationException;
import daldanor.pdv.DaldanorConexao;
import daldanor.entidades.PdvDispositivo;
import daldanor.entidades.PdvDispositivoTipo;
import daldanor.entidades.PdvDispositivoTipoComunicacao;
import daldanor.entidades.servicos.ConfigServico;
import daldanor.job.Jobs;
import daldanor.pdv.EntradaDado;
import daldanor.pdv.PdvDaldanor;
import daldanor.pdv.PdvFabrica;
import daldanor.pdv.impressao.DaldanorImpressaoImagem;
import daldanor.portas.DaldanorPort;
import daldanor.portas.DaldanorPortRS232Impl;
import daldanor.portas.DaldanorRXTXBitParada;
import daldanor.portas.DaldanorRXTXDados;
import daldanor.portas.DaldanorRXTXParidade;
import daldanor.portas.DaldanorRXTXVelocidade;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.Properties;

/**
 * What the device tests need of the running till, without its database: a factory that opens
 * serial ports like the real one, a PdvDaldanor holding only its input queue, and the serial
 * ports of the stand-ins (RXTX only sees the names listed before its first use).
 */
public final class AmbienteTeste {

	/**
	 * Every device path lives under this directory, one path for each of the five devices.
	 */
	public static final String DIR = "/tmp/pdv-teste";
	public static final String BALANCA = DIR + "/ttyBalanca";
	public static final String LEITOR = DIR + "/ttyLeitor";
	public static final String POSTE = DIR + "/ttyPoste";
	public static final String ESTEIRA = DIR + "/ttyEsteira";
	public static final String TECLADO = DIR + "/ttyTeclado";

	static {
		// The paths are joined with colons into a single property value. It is set in the static
		// initializer, so it is in place before any test that uses this class opens a port.
		System.setProperty("gnu.io.rxtx.SerialPorts", String.join(":", BALANCA, LEITOR, POSTE, ESTEIRA, TECLADO));
		// This avoids starting the main loop a second time when another test in the same JVM has
		// already started it.
		if (!jobsIniciados()) {
			Jobs.initMainLoop();
		}
	}

	private static boolean jobsIniciados() {
		try {
			// The private threadPool field is read reflectively. If it cannot be read, the loop
			// counts as not started and is started.
			Field pool = Jobs.class.getDeclaredField("threadPool");
			pool.setAccessible(true);
			return pool.get(null) != null;
		} catch (ReflectiveOperationException e) {
			return false;
		}
	}

	private AmbienteTeste() {
	}

	/** A PdvFabrica that opens serial ports like PdvFabricaImpl; the rest is not used by devices. */
	public static synchronized void instalaFabrica() {
		// Keeps whatever factory is already installed, whether a real one or one from an earlier
		// call.
		if (PdvFabrica.getInstance() != null) {
			return;
		}
		new PdvFabrica() {
			@Override
			public DaldanorPort criaPorta(PdvDispositivo pd) {
				// Any device that is not serial gets an ApplicationException.
				if (pd.getTipoComunicacao() != PdvDispositivoTipoComunicacao.SERIAL) {
					throw new ApplicationException("só portas seriais nos testes");
				}
				// The port is opened with exactly the settings held in the PdvDispositivo.
				return new DaldanorPortRS232Impl(pd.getPorta(), pd.getVelocidade(), pd.getDados(), pd.getStopBit(), pd.getParidade());
			}

			// The remaining factory methods return null or do nothing.
			@Override public PdvDaldanor.ConfigLocal.Retorno carregaConfigLocal() { return null; }
			@Override public Dispositivo criaDispositivo(PdvDispositivo pdvDispositivo) { return null; }
			@Override public void atualizaConfigLocal(Properties properties) { }
			@Override public DaldanorTEF criarTEF(ConfigServico config) { return null; }
			@Override public DaldanorConexao criarConexao() { return null; }
			@Override public String getConnectionUrl() { return null; }
			@Override public void shutDownDB() { }
			@Override public void initializeDB() { }
			@Override public void reOpenDB() { }
			@Override public void fechaTelaInicializacao() { }
			@Override public void criaItemInicializacao(String compName, String texto) { }
			@Override public void alteraItemInicializacao(String compName, boolean erro) { }
			@Override public void fimIniciaDispositivos() { }
			@Override public void solicitaDialogoConfiguracao() { }
			@Override public DaldanorImpressaoImagem<?> getImpressaoImagem() { return null; }
		};
	}

	/** PdvDaldanor.get() answering a till that has only its input queue (no start-up). */
	public static synchronized EntradaDado instalaPdv() throws Exception {
		// The private static singleton is read reflectively to find out whether a till already
		// exists.
		Field instancia = PdvDaldanor.class.getDeclaredField("instance");
		instancia.setAccessible(true);
		PdvDaldanor pdv = (PdvDaldanor) instancia.get(null);
		// Only when none exists, a till is built through its private no-argument constructor,
		// given a fresh EntradaDado, and stored as the singleton. An existing till keeps its own
		// queue.
		if (pdv == null) {
			Constructor<PdvDaldanor> c = PdvDaldanor.class.getDeclaredConstructor();
			c.setAccessible(true);
			pdv = c.newInstance();
			Field entrada = PdvDaldanor.class.getDeclaredField("entradaDado");
			entrada.setAccessible(true);
			entrada.set(pdv, new EntradaDado());
			instancia.set(null, pdv);
		}
		// Returns the input queue of whichever till is now installed.
		return pdv.getEntradaDado();
	}

	public static PdvDispositivo serial(String porta, PdvDispositivoTipo tipo) {
		PdvDispositivo pd = new PdvDispositivo();
		pd.setTipo(tipo);
		pd.setTipoComunicacao(PdvDispositivoTipoComunicacao.SERIAL);
		pd.setPorta(porta);
		// 9600 baud, 8 data bits, 1 stop bit and no parity.
		pd.setVelocidade(DaldanorRXTXVelocidade.V9600);
		pd.setDados(DaldanorRXTXDados.DATABITS8);
		pd.setStopBit(DaldanorRXTXBitParada.STOPBITS1);
		pd.setParidade(DaldanorRXTXParidade.PARITY_NONE);
		return pd;
	}

	/** Waits up to ms for the condition. */
	public static boolean espera(long ms, java.util.function.BooleanSupplier condicao) throws InterruptedException {
		// The condition is checked every 50 ms until the deadline.
		long fim = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < fim) {
			if (condicao.getAsBoolean()) {
				return true;
			}
			Thread.sleep(50);
		}
		// One last check after the deadline, so a condition that became true during the final
		// sleep still counts. With ms at 0 the loop is skipped and this single check decides the
		// result.
		return condicao.getAsBoolean();
	}
}
