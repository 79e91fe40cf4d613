/*
 * Drives each Swing dialog with real clicks or key events on the event thread, then reads the
 * outcome from the till's input queue, because the dialogs return nothing. Button lookup is a
 * depth-first search by exact label. naUI blocks until the action has run, so the queued key or
 * packet exists before the test reads it.
 */
package daldanor.tela.swing.componentes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import daldanor.common.tuples.Tuple2;
import daldanor.entidades.Tecla;
import daldanor.entidades.TipoDado;
import daldanor.pdv.EntradaDado;
import daldanor.pdv.PdvDaldanor;
import daldanor.tela.TipoMensagem;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.util.Arrays;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Os diálogos não devolvem valor: o que o operador escolhe na tela chega à fila de entrada do
 * caixa do jeito que BaseIO lê (teclas, ou um pacote pronto).
 */
public class SwingDialogosTest {

	@BeforeClass
	public static void prepara() throws Exception {
		// On machines without a display, the whole class is reported as skipped instead of
		// failing.
		Assume.assumeFalse("precisa de display", GraphicsEnvironment.isHeadless());
		PdvTeste.prepara();
	}

	private static EntradaDado fila() {
		return PdvDaldanor.get().getEntradaDado();
	}

	private static EntradaDado.Dado lePacote() {
		return fila().lePacote(new EntradaDado.EntradaParam(null, null));
	}

	private static void naUI(Runnable acao) throws Exception {
		// invokeAndWait returns only after the action has run on the event thread, so the click's
		// effect on the queue comes before the next read.
		SwingUtilities.invokeAndWait(acao);
	}

	private static void clica(Container c, String texto) throws Exception {
		naUI(() -> botao(c, texto).doClick());
	}

	/**
	 * Returns the first button, depth-first, whose text equals the label exactly, or null if none
	 * matches.
	 */
	private static AbstractButton botao(Container c, String texto) {
		for (Component filho : c.getComponents()) {
			if (filho instanceof AbstractButton && texto.equals(((AbstractButton) filho).getText())) {
				return (AbstractButton) filho;
			}
			if (filho instanceof Container) {
				AbstractButton b = botao((Container) filho, texto);
				if (b != null) return b;
			}
		}
		return null;
	}

	@Test
	public void confirmacaoRespondeComATeclaDaOpcao() throws Exception {
		SwingDlgConfirmacao dlg = new SwingDlgConfirmacao();
		naUI(() -> dlg.mostrar("Mensagem", "Confirma o cancelamento?", "SIM", "NÃO"));
		assertTrue(dlg.isVisivel());

		// The option labels carry their number, so the second option, NÃO, appears as "2 - NÃO".
		clica(dlg.getJanela().getDialog(), "2 - NÃO");

		// BaseIO.confirma: opção = código da tecla menos um
		assertEquals(2, fila().aguardaTecla().getCodigo() - 1);
		dlg.fechar();
		assertFalse(dlg.isVisivel());
	}

	@Test
	public void okDaMensagemDeErroMandaEsc() throws Exception {
		SwingDlgMensagem dlg = new SwingDlgMensagem();
		naUI(() -> dlg.mostrar(TipoMensagem.ERRO, "Mensagem", "Mercadoria não cadastrada: 123"));

		clica(dlg.getJanela().getDialog(), "OK (Esc)");

		// The OK button of an error message answers with the ESC key.
		assertEquals(Tecla.ESC, fila().aguardaTecla());
		dlg.fechar();
	}

	@Test
	public void tecladoDaEntradaDeDadoDigitaOValor() throws Exception {
		SwingDlgEntradaDado dlg = new SwingDlgEntradaDado();
		naUI(() -> dlg.mostrar("Quantidade", TipoDado.INTEIRO));

		// Each label is one keypad click; "Entra" ends the input, so the packet carries "12" and
		// is flagged as Entra.
		for (String t : new String[] { "1", "2", "Entra" }) {
			clica(dlg.getJanela().getDialog(), t);
		}

		EntradaDado.Dado dado = lePacote();
		assertTrue(dado.isEntra());
		assertEquals("12", dado.asString());
		dlg.fechar();
	}

	@Test
	public void setaNaListaDeixaDigitadoOCodigoDaOpcao() throws Exception {
		SwingDlgListaSelecao dlg = new SwingDlgListaSelecao(false);
		naUI(() -> dlg.mostrar("Função", Arrays.asList(new Tuple2<>(3, "3 - Sangria"), new Tuple2<>(5, "5 - Suprimento")),
				null, null, null));

		// echoTecla only moves the selection. The ENTRA sent by enviaTecla produces the packet,
		// whose value is the selected option's code, 5, not its list index, 1.
		naUI(() -> dlg.echoTecla(Tecla.DOWNARROW));
		SwingJanelaDialogo.enviaTecla(Tecla.ENTRA);

		EntradaDado.Dado dado = lePacote();
		assertTrue(dado.isEntra());
		assertEquals(Integer.valueOf(5), dado.asInt());
		dlg.fechar();
	}

	@Test
	public void listaMultiplaConfirmaOsCodigosMarcados() throws Exception {
		SwingDlgListaSelecao dlg = new SwingDlgListaSelecao(true);
		naUI(() -> dlg.mostrar("Selecione as campanhas", Arrays.asList(new Tuple2<>(3, "Leve 3"),
				new Tuple2<>(5, "Frete"), new Tuple2<>(8, "Cashback")), null, null, null));
		naUI(() -> {
			// Items 0 and 2 are checked, which are codes 3 and 8, so Confirmar sends them
			// comma-joined as "3,8".
			dlg.getLista().selecionaItem(0);
			dlg.getLista().checkUltimoSelecionado();
			dlg.getLista().selecionaItem(2);
			dlg.getLista().checkUltimoSelecionado();
		});

		clica(dlg.getJanela().getDialog(), "Confirmar");

		EntradaDado.Dado dado = lePacote();
		assertTrue(dado.isEntra());
		assertEquals("3,8", dado.asString());
		dlg.fechar();
	}
}
