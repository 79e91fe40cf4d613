/*
 * Drives the till's Swing windows from outside while PdvDesktop.main runs in a daemon thread of
 * the same JVM. Each mode polls the showing windows with espera until a component appears, acts on
 * it through clica or the event thread, and prints what it reads with prefixes the parent process
 * searches for. The exit code carries the result: grava and cancela leave the exit to the till,
 * inicio and formulario exit with 0, and a till still alive five seconds after grava or cancela
 * makes the process exit with 3.
 */
package daldanor;

import daldanor.pdv.Licenca;
import daldanor.pdv.PdvDaldanor;
import daldanor.pdv.PdvFabrica;
import daldanor.tela.Tela;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Runs PdvDesktop.main in its own JVM (started by ProcessoPdv in a test folder) and plays a user on
 * its windows, printing what it sees as "TELA: ..." lines:
 * "grava loja pdv guid servidor" fills the configuration form and saves it, "cancela" leaves it,
 * "inicio segundos" follows the start of a configured till, "formulario" uses the form of a running
 * till (test e-mail, carga).
 */
public class OperadorSimulado {

	public static void main(String[] args) throws Exception {
		// Daemon, so this thread alone never keeps the JVM up.
		Thread pdv = new Thread(() -> PdvDesktop.main(new String[0]), "PdvDesktop");
		pdv.setDaemon(true);
		pdv.start();
		switch (args[0]) {
			case "grava":
				grava(args[1], args[2], args[3], args[4]);
				break;
			case "cancela":
				clica(espera(() -> botao("Cancelar")));
				break;
			case "inicio":
				inicio(Integer.parseInt(args[1]));
				break;
			case "formulario":
				formulario();
				break;
			default:
				throw new IllegalArgumentException(args[0]);
		}
		// grava and cancela return here, and the till is expected to exit during this wait; if it
		// does not, code 3 marks that.
		Thread.sleep(5000);
		System.out.println("TELA: aplicação não terminou");
		System.exit(3);
	}

	private static void grava(String loja, String pdv, String guid, String servidor) throws Exception {
		// Waits for at least four showing text fields, which are taken in component-tree order as
		// loja, pdv, guid and servidor.
		List<JTextField> campos = espera(() -> {
			List<JTextField> ret = componentes(JTextField.class);
			return ret.size() >= 4 ? ret : null;
		});
		// The text is set on the event dispatch thread, and invokeAndWait makes sure it is in
		// place before Gravar is clicked.
		SwingUtilities.invokeAndWait(() -> {
			campos.get(0).setText(loja);
			campos.get(1).setText(pdv);
			campos.get(2).setText(guid);
			campos.get(3).setText(servidor);
		});
		clica(botao("Gravar"));
		// Confirms the save prompt, prints the text areas of the message that follows and closes
		// it, then leaves the form with Cancelar.
		clica(espera(() -> botao("Sim")));
		AbstractButton ok = espera(() -> botao("OK"));
		for (JTextArea texto : componentes(JTextArea.class)) {
			System.out.println("TELA: " + texto.getText().replace('\n', ' '));
		}
		clica(ok);
		clica(espera(() -> botao("Cancelar")));
	}

	private static void inicio(int segundos) throws Exception {
		Set<String> vistos = new LinkedHashSet<>();
		// The deadline is in milliseconds, and the long multiplication keeps large second counts
		// from overflowing int.
		long fim = System.currentTimeMillis() + segundos * 1000L;
		while (System.currentTimeMillis() < fim) {
			for (JLabel label : componentes(JLabel.class)) {
				// vistos keeps each text once in first-seen order, so a label that shows the same
				// text on many polls is printed once; null and empty labels are skipped.
				if (label.getText() != null && !label.getText().isEmpty() && vistos.add(label.getText())) {
					System.out.println("TELA: " + label.getText());
				}
			}
			for (JTextArea texto : componentes(JTextArea.class)) {
				if (vistos.add(texto.getText())) {
					System.out.println("TELA: " + texto.getText().replace('\n', ' '));
				}
			}
			Thread.sleep(200);
		}
		// After the watch period, the licence error and the class of every showing window are
		// printed for the parent to check.
		System.out.println("LICENCA: " + Licenca.get().getErroVencida());
		for (Window w : Window.getWindows()) {
			if (w.isShowing()) {
				System.out.println("JANELA: " + w.getClass().getName());
			}
		}
		System.exit(0);
	}

	/**
	 * With the till running, opens the configuration form as the ALTERA_CONFIG operation does,
	 * sends the test e-mail and then loads the carga.
	 */
	private static void formulario() throws Exception {
		// Waits until both the screen and the till's base IO exist before opening the form.
		espera(() -> Tela.get() != null && PdvDaldanor.get().getBaseIO() != null ? Boolean.TRUE : null);
		PdvFabrica.getInstance().solicitaDialogoConfiguracao();
		clica(espera(() -> botao("Enviar Email de Teste")));
		AbstractButton ok = espera(() -> botao("OK"));
		for (JTextArea texto : componentes(JTextArea.class)) {
			System.out.println("TELA: " + texto.getText().replace('\n', ' '));
		}
		clica(ok);
		clica(espera(() -> botao("Efetuar Cargar")));
		// Waits for an enabled Gravar button before reporting the carga as done.
		espera(() -> botao("Gravar"));
		System.out.println("CARGA: concluida");
		System.exit(0);
	}

	/**
	 * Calls busca every 100 ms until it returns non-null, for up to 30 seconds, then throws; null
	 * means the component is not there yet.
	 */
	private static <T> T espera(Callable<T> busca) throws Exception {
		long fim = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < fim) {
			T ret = busca.call();
			if (ret != null) return ret;
			Thread.sleep(100);
		}
		throw new IllegalStateException("componente não apareceu");
	}

	private static void clica(AbstractButton botao) throws Exception {
		// The click runs later on the event thread, so a modal dialog it opens cannot block this
		// thread; the 300 ms pause gives the click time to take effect.
		SwingUtilities.invokeLater(botao::doClick);
		Thread.sleep(300);
	}

	private static AbstractButton botao(String texto) {
		for (AbstractButton b : componentes(AbstractButton.class)) {
			// Only enabled buttons match, so a disabled button with the same text is passed over.
			if (texto.equals(b.getText()) && b.isEnabled()) return b;
		}
		return null;
	}

	private static <T extends Component> List<T> componentes(Class<T> tipo) {
		List<T> ret = new ArrayList<>();
		for (Window w : Window.getWindows()) {
			if (w.isShowing()) coleta(w, tipo, ret);
		}
		return ret;
	}

	private static <T extends Component> void coleta(Container c, Class<T> tipo, List<T> ret) {
		for (Component filho : c.getComponents()) {
			// Recurses into every container so that nested panels count, and collects only
			// components that are showing.
			if (tipo.isInstance(filho) && filho.isShowing()) ret.add(tipo.cast(filho));
			if (filho instanceof Container) coleta((Container) filho, tipo, ret);
		}
	}
}
