package daldanor.pdv.workflow;

import static org.junit.Assert.assertFalse;

import daldanor.common.persistance.Dao;
import daldanor.controller.BaseIO;
import daldanor.daos.PdvLocalDao;
import daldanor.daos.TabelaPrecoDao;
import daldanor.entidades.DispositivoEntrada;
import daldanor.entidades.Operacao;
import daldanor.entidades.TabelaPreco;
import daldanor.entidades.Tecla;
import daldanor.pdv.EntradaDado;
import daldanor.pdv.PdvDaldanor;
import daldanor.service.CaixaTeste;
import daldanor.tela.Tela;
import daldanor.tela.swing.componentes.PdvTeste;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.text.JTextComponent;

/**
 * O caixa dos testes do Work Flow com a tela de venda (PdvTeste, precisa de display), com o
 * PdvLocal gravado no movimento (contexto do cliente e cookies), e o operador que responde aos
 * diálogos com as teclas do caixa.
 */
public final class OperadorTela {

	/**
	 * Shared by every test class in the JVM and inserted only while null, so the price table
	 * exists once.
	 */
	public static TabelaPreco tabela;
	/** O texto dos diálogos a que o último operador respondeu, na ordem. */
	public static final List<String> textos = new CopyOnWriteArrayList<>();

	private OperadorTela() {
	}

	/**
	 * Synchronized so two callers cannot both see tabela null and insert it twice.
	 */
	public static synchronized PdvDaldanor prepara() throws Exception {
		PdvTeste.telaVenda();
		PdvDaldanor pdv = PdvTeste.prepara();
		// baseIO is filled only when empty, so a value set earlier is kept.
		Field io = PdvDaldanor.class.getDeclaredField("baseIO");
		io.setAccessible(true);
		if (io.get(pdv) == null) {
			io.set(pdv, BaseIO.getInstance());
		}
		// PdvLocal lives in the movement database with the client context and cookies, so its DAO
		// must point there.
		Field dao = PdvDaldanor.class.getDeclaredField("pdvLocalDao");
		dao.setAccessible(true);
		dao.set(pdv, Dao.getDaoMov(PdvLocalDao.class));
		// A PdvLocal without an id is inserted once; later calls reuse the row.
		if (pdv.getPdvLocal().getId() == null) {
			Dao.getDaoMov(PdvLocalDao.class).insert(pdv.getPdvLocal());
		}
		if (tabela == null) {
			tabela = new TabelaPreco();
			tabela.setCodigo(1);
			tabela.setDescricao("VAREJO");
			Dao.getDao(TabelaPrecoDao.class).insert(tabela);
		}
		CaixaTeste.carrinho();
		return pdv;
	}

	/**
	 * O operador: cada resposta espera um diálogo novo na tela; um texto vira as teclas dos seus
	 * dígitos seguidas de ENTRA, "ESC" é a tecla Esc e "1".."3" escolhem a opção; um Runnable é um toque na tela fora
	 * de diálogo. Uma resposta
	 * Supplier é lida só quando o diálogo aparece (o código que o cliente recebeu, por exemplo).
	 */
	public static Thread operador(Object... respostas) {
		// The queue is taken before the thread starts, so every answer goes to the till current at
		// this call.
		EntradaDado fila = PdvDaldanor.get().getEntradaDado();
		// um diálogo já fechado que ficou registrado não conta como o novo
		Tela.get().desregistraDialogo();
		textos.clear();
		Thread t = new Thread(() -> {
			// anterior is the dialog answered last. The wait skips it until a different one opens,
			// so two answers never go to the same dialog.
			Object anterior = null;
			for (Object resposta : respostas) {
				if (resposta instanceof Runnable) {
					// uma ação na tela sem diálogo (um botão de painel)
					dorme(1000);
					((Runnable) resposta).run();
					continue;
				}
				// Waits up to 20 s per dialog. On timeout the answer is still sent, to whatever is
				// on screen.
				long fim = System.currentTimeMillis() + 20000;
				while ((Tela.get().getDialogoAberto() == null || Tela.get().getDialogoAberto() == anterior) && System.currentTimeMillis() < fim) {
					dorme(100);
				}
				dorme(600);
				anterior = Tela.get().getDialogoAberto();
				String r = resposta instanceof Supplier ? String.valueOf(((Supplier<?>) resposta).get()) : String.valueOf(resposta);
				// Capture and text are taken before the keys, so textos holds the question, not
				// its result.
				captura(r);
				textos.add(textoDosDialogos());
				// "ESC" is tested before the one-character case. Any other single character is
				// sent as one key with no ENTRA, so "1" picks an option and is never typed as a
				// number.
				if (r.equals("ESC")) {
					fila.montaEnviaDado(DispositivoEntrada.TECLADO, Operacao.TECLA, Tecla.ESC);
				} else if (r.length() == 1) {
					fila.montaEnviaDado(DispositivoEntrada.TECLADO, Operacao.TECLA, Tecla.fromDescricao(r));
				} else {
					for (char c : r.toCharArray()) {
						fila.montaEnviaDado(DispositivoEntrada.TECLADO, Operacao.TECLA, Tecla.fromDescricao(String.valueOf(c)));
						dorme(50);
					}
					dorme(300);
					fila.montaEnviaDado(DispositivoEntrada.TECLADO, Operacao.TECLA, Tecla.ENTRA);
				}
			}
		});
		// Daemon, so a thread still waiting for a dialog does not keep the JVM running.
		t.setDaemon(true);
		t.start();
		return t;
	}

	/**
	 * 30 s covers one full 20 s dialog wait; an operator still alive after that means answers were
	 * left unused.
	 */
	public static void termina(Thread operador) throws InterruptedException {
		operador.join(30000);
		assertFalse("o operador ficou esperando um diálogo", operador.isAlive());
	}

	private static String textoDosDialogos() {
		StringBuilder sb = new StringBuilder();
		// Every visible JDialog is read, so the text of several open dialogs is joined.
		for (Window w : Window.getWindows()) {
			if (w instanceof JDialog && w.isVisible()) {
				texto((Container) w, sb);
			}
		}
		return sb.toString().trim();
	}

	private static void texto(Container c, StringBuilder sb) {
		for (Component filho : c.getComponents()) {
			if (filho instanceof JLabel) {
				sb.append(((JLabel) filho).getText()).append('\n');
			} else if (filho instanceof JTextComponent) {
				sb.append(((JTextComponent) filho).getText()).append('\n');
			} else if (filho instanceof Container) {
				texto((Container) filho, sb);
			}
		}
	}

	/** Com -Dwf.capturas=pasta guarda a tela de cada pergunta, antes da resposta. */
	private static void captura(String resposta) {
		String dir = System.getProperty("wf.capturas");
		if (dir == null) {
			return;
		}
		// A failed capture is only printed; it never fails the test.
		try {
			java.awt.image.BufferedImage img = new java.awt.Robot().createScreenCapture(new java.awt.Rectangle(java.awt.Toolkit.getDefaultToolkit().getScreenSize()));
			javax.imageio.ImageIO.write(img, "png", new File(dir, System.currentTimeMillis() + "_" + resposta + ".png"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The interrupt flag is restored, but callers here do not check it, so loops go on after an
	 * interrupt.
	 */
	static void dorme(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
