package daldanor.tela.swing.componentes;

import daldanor.job.Jobs;
import daldanor.pdv.PdvDaldanor;
import daldanor.service.CaixaTeste;
import daldanor.service.ConfigService;
import daldanor.tela.EstiloHelper;
import daldanor.tela.Tela;
import daldanor.tela.swing.helper.SwingEstiloHelper;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;

/**
 * O caixa aberto dos testes de venda (CaixaTeste) com o que a tela precisa a mais: os jobs e o
 * helper de estilo Swing; e a tela de venda montada do leiaute distribuído, sem deixar o laço
 * de eventos do caixa rodar (ele leria a fila de entrada dos testes).
 */
public class PdvTeste {

	public static synchronized PdvDaldanor prepara() throws Exception {
		PdvDaldanor pdv = CaixaTeste.prepara();
		// Checked by reflection so initMainLoop runs only once per JVM.
		Field pool = Jobs.class.getDeclaredField("threadPool");
		pool.setAccessible(true);
		if (pool.get(null) == null) {
			Jobs.initMainLoop();
		}
		if (EstiloHelper.getInstance() == null) {
			new SwingEstiloHelper();
		}
		return pdv;
	}

	/**
	 * Monta a tela (uma só por JVM). Sem o pdv, PdvDaldanor.iniciaLoopEventos falha logo no começo
	 * e guarda o erro; o pdv volta depois disso.
	 */
	public static synchronized Tela telaVenda() throws Exception {
		// One screen per JVM; later calls return the existing one.
		if (Tela.get() != null) {
			return Tela.get();
		}
		PdvDaldanor pdv = prepara();
		// as configurações leem o pdv; carregadas antes de ele sair
		ConfigService.getInstance();
		Field campoPdv = PdvDaldanor.class.getDeclaredField("pdv");
		campoPdv.setAccessible(true);
		Object pdvCadastro = campoPdv.get(pdv);
		// With pdv null the event loop fails at its start, so it never reads the test input queue.
		campoPdv.set(pdv, null);
		try (InputStream in = PdvTeste.class.getResourceAsStream("/leiaute/venda.json")) {
			new SwingTela(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		} finally {
			// Waits up to 5 s (50 × 100 ms) for the loop to store its error; putting pdv back
			// sooner would let the loop run.
			for (int i = 0; i < 50 && pdv.getErroLoopEventos() == null; i++) {
				Thread.sleep(100);
			}
			campoPdv.set(pdv, pdvCadastro);
		}
		return Tela.get();
	}
}
