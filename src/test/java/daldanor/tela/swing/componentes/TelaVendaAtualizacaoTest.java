/*
 * Checks what the sale screen shows from the register's updates: grid cells formatted as money,
 * status and operator texts refreshed by atualizaStatusComponentes, one-line texts, and the full
 * text of a long dialog. The screen from PdvTeste.telaVenda is built once and shared by all tests.
 * Text components are found by class and ComponenteSistema. Because the texts change after the
 * call returns, most checks first poll with espera. The class is skipped when there is no display.
 */
package daldanor.tela.swing.componentes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import daldanor.common.persistance.Dao;
import daldanor.daos.TabelaPrecoDao;
import daldanor.dispositivos.Display;
import daldanor.dispositivos.Dispositivo;
import daldanor.entidades.FinalizadoraValor;
import daldanor.entidades.PdvStatus;
import daldanor.entidades.TabelaPreco;
import daldanor.entidades.Usuario;
import daldanor.entidades.VendaItem;
import daldanor.pdv.PdvDaldanor;
import daldanor.service.CaixaTeste;
import daldanor.tela.ComponenteSistema;
import daldanor.tela.ComponenteStatus;
import daldanor.tela.Tela;
import daldanor.tela.TipoMensagem;
import daldanor.tela.swing.customizados.TabelaModel;
import daldanor.tela.swing.customizados.componentes.DaldanorTable;

import com.google.gson.JsonParser;

import java.awt.GraphicsEnvironment;
import java.util.function.Supplier;

import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * O que a tela de venda mostra do que o caixa lhe manda: o total do item no grid, o status e o
 * operador a cada mudança de status, os textos de uma linha e a mensagem longa inteira.
 */
public class TelaVendaAtualizacaoTest {

	private static Tela tela;

	@BeforeClass
	public static void montaTela() throws Exception {
		Assume.assumeFalse("precisa de display", GraphicsEnvironment.isHeadless());
		tela = PdvTeste.telaVenda();
	}

	/**
	 * Returns the first component of the class whose system matches, or of any system when sistema
	 * is null; returns null when none matches.
	 */
	private static ComponenteStatus componente(Class<?> classe, ComponenteSistema sistema) {
		for (ComponenteStatus c : tela.getComponentsStatus()) {
			if (classe.isInstance(c) && (sistema == null || c.getSistema() == sistema)) return c;
		}
		return null;
	}

	private static String texto(ComponenteSistema sistema) {
		return ((SwingTexto) componente(SwingTexto.class, sistema)).getTexto();
	}

	/**
	 * Polls at most 50 times, 100 ms apart (about five seconds), and returns without failing; the
	 * assertion after it reports a timeout.
	 */
	private static void espera(Supplier<Boolean> condicao) throws InterruptedException {
		for (int i = 0; i < 50 && !condicao.get(); i++) {
			Thread.sleep(100);
		}
	}

	@Test
	public void gridMostraOTotalDoItemComoMoeda() throws Exception {
		VendaItem item = CaixaTeste.venda(24.90).getItens().get(0);
		// 3 × 24.90 = 74.70, which the grid must show as "74,70".
		item.setQtde(3);
		item.setValorTotal(74.70);
		// Looked up first because the databases are shared across tests, and price table 1 may
		// already exist.
		TabelaPreco tabela = Dao.getDao(TabelaPrecoDao.class).firstResult("codigo = 1");
		if (tabela == null) {
			tabela = new TabelaPreco();
			tabela.setCodigo(1);
			Dao.getDao(TabelaPrecoDao.class).insert(tabela);
		}
		item.setTabelaPreco(tabela);
		SwingGridMercadoria grid = (SwingGridMercadoria) componente(SwingGridMercadoria.class, null);
		DaldanorTable t = grid.getTabela();
		String[] total = new String[1];
		// Runs on the Swing event thread; the one-element array carries the text out of the
		// lambda.
		SwingUtilities.invokeAndWait(() -> {
			grid.adicionaItem(item);
			// The model index of VALOR_TOTAL_PRODUTO is turned into the view index, since the view
			// can hide or reorder columns.
			int coluna = t.convertColumnIndexToView(((TabelaModel) t.getModel()).getColunas().get("VALOR_TOTAL_PRODUTO"));
			// prepareRenderer returns the label for row 0 as it would be painted, with the
			// formatted text.
			total[0] = ((JLabel) t.prepareRenderer(t.getCellRenderer(0, coluna), 0, coluna)).getText();
			// Emptied so the shared grid holds no rows for the next test.
			grid.limpaGrid();
		});
		assertEquals("74,70", total[0]);
	}

	/** Status, id e cancelamento (desligado) ficam escondidos mesmo quando a tabela, só de colunas de largura fixa, é mais larga que elas. */
	@Test
	public void colunasInternasFicamEscondidasNaTabelaMaisLarga() throws Exception {
		int[] larguras = new int[3];
		SwingUtilities.invokeAndWait(() -> {
			DaldanorTable t = new DaldanorTable(JsonParser.parseString(
					"{'barra_rolagem': {'botao_topo': {}}, 'linha': {'altura': 26, 'fundo': {'cor': '#D0D8E8'}}, 'colunas': [{'titulo': 'Valor', 'sistema': 'VALOR_FINALIZADORA', 'cabecalho': {'largura': '120'}}]}").getAsJsonObject());
			// Wider than the single 120-wide column, so layout has spare width to share out.
			t.setSize(300, 100);
			t.doLayout();
			larguras[0] = t.getColumnModel().getColumn(0).getWidth();
			larguras[1] = t.getColumnModel().getColumn(1).getWidth();
			larguras[2] = t.getColumnModel().getColumn(3).getWidth();
		});
		// All three widths must be 0.
		assertArrayEquals(new int[3], larguras);
	}

	@Test
	public void gridDaFinalizadoraMostraOAcrescimoNaColunaDoAcrescimo() {
		TabelaModel model = new TabelaModel();
		model.adicionaColuna("Acréscimo", "ACRESCIMO_VALOR_FINALIZADORA");
		FinalizadoraValor fv = new FinalizadoraValor();
		fv.setDesconto(1.00);
		fv.setJuro(2.50);
		// The discount 1.00 and the interest 2.50 differ, so "2,50" shows only if the acréscimo
		// column reads the interest and not the discount.
		assertEquals("2,50", model.montaLinhaGridFinalizadora(1, fv)[0]);
	}

	/** O que o caixa manda a cada mudança de status (PdvDaldanor.adicionaStatus, a volta do laço do PdvController). */
	@Test
	public void statusEOperadorAcompanhamAMudancaDeStatus() throws Exception {
		PdvDaldanor pdv = PdvDaldanor.get();
		Usuario operador = pdv.getPdvLocal().getOperadorAtivo();
		try {
			// o pagamento, sem atualizaControlesStatus
			pdv.getStatus().push(PdvStatus.REGISTRANDO_FINALIZADORA);
			tela.atualizaStatusComponentes();
			espera(() -> "Registrando Finalizadora".equals(texto(ComponenteSistema.STATUS)));
			assertEquals("Registrando Finalizadora", texto(ComponenteSistema.STATUS));

			// o fechamento tira o operador ativo
			pdv.getPdvLocal().setOperadorAtivo(null);
			pdv.getStatus().remove(PdvStatus.REGISTRANDO_FINALIZADORA);
			tela.atualizaStatusComponentes();
			espera(() -> texto(ComponenteSistema.OPERADOR).isEmpty());
			assertEquals("", texto(ComponenteSistema.OPERADOR));
			assertEquals(PdvStatus.CAIXA_ABERTO.getDescricao(), texto(ComponenteSistema.STATUS));
		} finally {
			pdv.getPdvLocal().setOperadorAtivo(operador);
			pdv.getStatus().remove(PdvStatus.REGISTRANDO_FINALIZADORA);
			tela.atualizaStatusComponentes();
		}
		// Waits for the restored operator text so the next test does not start before it appears.
		espera(() -> !texto(ComponenteSistema.OPERADOR).isEmpty());
	}

	@Test
	public void textoDeUmaLinhaNaoRepeteOPrefixoNemColaAsLinhas() throws Exception {
		// o preço consultado (modo terminal de consulta) já vem com "R$ "
		tela.setTexto(ComponenteSistema.VALOR_UNITARIO_PRODUTO, "R$ 24,90");
		espera(() -> !texto(ComponenteSistema.VALOR_UNITARIO_PRODUTO).isEmpty());
		assertEquals("R$ 24,90", texto(ComponenteSistema.VALOR_UNITARIO_PRODUTO));
		// Cleared so the price does not stay on the shared screen.
		tela.setTexto(ComponenteSistema.VALOR_UNITARIO_PRODUTO, null);

		// Looks for the Display device whose text component is the screen's DISPLAY field.
		Display display = null;
		for (Dispositivo d : PdvDaldanor.get().getDispositivos()) {
			if (d instanceof Display && ((Display) d).getTexto() == componente(SwingTexto.class, ComponenteSistema.DISPLAY)) {
				display = (Display) d;
			}
		}
		// The two lines must come out as one line joined by a space, as asserted below.
		display.dispMensagem("MARIA DA SILVA\nSaldo: R$ 12,00");
		espera(() -> texto(ComponenteSistema.DISPLAY).startsWith("MARIA"));
		// startsWith lets any text after the joined line pass.
		assertTrue(texto(ComponenteSistema.DISPLAY), texto(ComponenteSistema.DISPLAY).startsWith("MARIA DA SILVA Saldo: R$ 12,00"));
	}

	@Test
	public void mensagemLongaApareceInteira() throws Exception {
		SwingDlgMensagem dlg = new SwingDlgMensagem();
		SwingUtilities.invokeAndWait(() -> dlg.mostrar(TipoMensagem.AVISO, "Mensagem",
				"Não é possível utilizar 100% do valor do cashback como desconto de subtotal, necessário configurar uma finalizadora no Crm."));
		try {
			int[] alturas = new int[2];
			SwingUtilities.invokeAndWait(() -> {
				JTextArea area = (JTextArea) dlg.getJanela().getCorpo().getComponent(0);
				alturas[0] = area.getHeight();
				alturas[1] = area.getFontMetrics(area.getFont()).getHeight();
			});
			// Passes only if the area is at least three text lines tall, so the message wraps
			// instead of being cut off.
			assertTrue("altura " + alturas[0], alturas[0] >= 3 * alturas[1]);
		} finally {
			// Closed in finally so a failed check does not leave the dialog open.
			dlg.fechar();
		}
	}
}
