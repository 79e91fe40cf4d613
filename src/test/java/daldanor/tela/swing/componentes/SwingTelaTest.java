/*
 * Checks the sale screen built by PdvTeste.telaVenda from the shipped layout, with the till open
 * and no sale in progress. The screen is shared by the whole class. The tests check that
 * components can be found by their system role, that the layout's display becomes a till device,
 * and that the status texts and button rules are correct. Screen updates arrive asynchronously, so
 * tests poll with espera before asserting.
 */
package daldanor.tela.swing.componentes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import daldanor.common.utils.Utl;
import daldanor.dispositivos.Display;
import daldanor.dispositivos.Dispositivo;
import daldanor.pdv.PdvDaldanor;
import daldanor.tela.ComponenteSistema;
import daldanor.tela.ComponenteStatus;
import daldanor.tela.Tela;
import daldanor.tela.TipoMonitor;

import java.awt.GraphicsEnvironment;
import java.util.function.Supplier;

import javax.swing.AbstractButton;

import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A tela de venda montada a partir do leiaute distribuído (leiaute/venda.json), com o caixa aberto
 * e sem venda.
 */
public class SwingTelaTest {

	private static Tela tela;

	@BeforeClass
	public static void montaTela() throws Exception {
		Assume.assumeFalse("precisa de display", GraphicsEnvironment.isHeadless());
		tela = PdvTeste.telaVenda();
	}

	/**
	 * Linear search that returns the first component with the given system role, or null.
	 */
	private static ComponenteStatus componente(ComponenteSistema sistema) {
		for (ComponenteStatus c : tela.getComponentsStatus()) {
			if (c.getSistema() == sistema) return c;
		}
		return null;
	}

	private static void espera(Supplier<Boolean> condicao) throws InterruptedException {
		// Polls every 100 ms, at most 50 times (about 5 s). It never fails by itself; the
		// assertions that follow report a timeout.
		for (int i = 0; i < 50 && !condicao.get(); i++) {
			Thread.sleep(100);
		}
	}

	private static String texto(ComponenteSistema sistema) {
		return ((SwingTexto) componente(sistema)).getTexto();
	}

	@Test
	public void componentesDoLeiauteSaoAchadosPeloSistema() {
		assertEquals(TipoMonitor.OPERADOR, tela.getFrameOperador().getTipoMonitor());
		for (ComponenteSistema s : new ComponenteSistema[] { ComponenteSistema.DISPLAY, ComponenteSistema.TOTAL_VENDA,
				ComponenteSistema.DESCRICAO_PRODUTO, ComponenteSistema.QUANTIDADE, ComponenteSistema.STATUS,
				ComponenteSistema.OPERADOR, ComponenteSistema.TOTAL_RESTANTE, ComponenteSistema.VALOR_TROCO }) {
			assertTrue(s + " é texto", componente(s) instanceof SwingTexto);
		}
		// The layout must contain exactly one grid of each kind.
		assertEquals(1, tela.getComponentsStatus().stream().filter(c -> c instanceof SwingGridMercadoria).count());
		assertEquals(1, tela.getComponentsStatus().stream().filter(c -> c instanceof SwingGridFinalizadora).count());
		assertTrue(tela.haDisplayVisivel());
	}

	@Test
	public void displayDoLeiauteViraDispositivoDoCaixa() throws Exception {
		Display display = null;
		for (Dispositivo d : PdvDaldanor.get().getDispositivos()) {
			// Uses an identity comparison: the device sought is the display whose text component
			// is the very DISPLAY component on this screen.
			if (d instanceof Display && ((Display) d).getTexto() == componente(ComponenteSistema.DISPLAY)) {
				display = (Display) d;
			}
		}
		assertNotNull(display);

		display.dispMensagem("CODIGO");
		espera(() -> texto(ComponenteSistema.DISPLAY).startsWith("CODIGO"));
		// The display text is filled out to 56 characters, although the message is only the 6
		// characters of "CODIGO".
		assertEquals(56, texto(ComponenteSistema.DISPLAY).length());
	}

	@Test
	public void telaMostraOEstadoDoCaixa() throws Exception {
		// The expected label is built with the same formatting call for till 1, so the check does
		// not depend on a fixed literal.
		String pdv = "Caixa " + Utl.formataInt(1, 3);
		espera(() -> pdv.equals(texto(ComponenteSistema.PDV)));
		assertEquals(pdv, texto(ComponenteSistema.PDV));
		assertEquals("Caixa Aberto", texto(ComponenteSistema.STATUS));
		assertEquals("Operador: 10-OPERADOR", texto(ComponenteSistema.OPERADOR));
		assertEquals("R$ 0,00", texto(ComponenteSistema.TOTAL_VENDA));

		// caixa aberto, sem venda: "Abrir caixa" some, "Total" fica desabilitado
		AbstractButton abrir = botao("Abrir caixa");
		AbstractButton total = botao("Total");
		espera(() -> !abrir.isVisible());
		assertFalse(abrir.isVisible());
		assertFalse(total.isEnabled());
	}

	/**
	 * Looks up a button by its visible Swing text and returns null if none is found.
	 */
	private static AbstractButton botao(String texto) {
		for (ComponenteStatus c : tela.getComponentsStatus()) {
			if (c instanceof SwingBotao && texto.equals(((SwingBotao) c).getComponenteVisual().getText())) {
				return ((SwingBotao) c).getComponenteVisual();
			}
		}
		return null;
	}
}
