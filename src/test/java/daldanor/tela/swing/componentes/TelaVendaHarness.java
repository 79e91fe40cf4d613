/*
 * A standalone program, not a JUnit test, that builds the sale screen and shows a sale in
 * progress. It pushes CUPOM_ABERTO and REGISTRANDO_ITEM onto the status stack, then fills the
 * grids, fields and display. It then opens each kind of dialog in turn. Each step calls passo,
 * which prints a marker and then holds the screen still. Each dialog is answered by a click or a
 * key, and the key or packet that reaches the input queue is printed. It ends with System.exit(0),
 * which also stops the threads the screen started.
 */
package daldanor.tela.swing.componentes;

import daldanor.common.tuples.Tuple2;
import daldanor.common.tuples.Tuple3;
import daldanor.dispositivos.Display;
import daldanor.dispositivos.Dispositivo;
import daldanor.entidades.PdvStatus;
import daldanor.entidades.Tecla;
import daldanor.entidades.TipoDado;
import daldanor.entidades.TipoStatus;
import daldanor.pdv.EntradaDado;
import daldanor.pdv.PdvDaldanor;
import daldanor.tela.ComponenteSistema;
import daldanor.tela.ComponenteStatus;
import daldanor.tela.DialogEmuladorImpressora;
import daldanor.tela.DlgEntradaDado;
import daldanor.tela.DlgFuture;
import daldanor.tela.EstiloHelper;
import daldanor.tela.Tela;
import daldanor.tela.TipoMensagem;
import daldanor.tela.propriedades.dialogo.DialogoQrCode;
import daldanor.tela.swing.customizados.TabelaModel;
import daldanor.tela.swing.customizados.componentes.DaldanorTable;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

/**
 * Roteiro visual da tela de venda (rodar sob Xvfb): monta a tela do leiaute distribuído num caixa
 * de teste, põe uma venda na tela e abre cada diálogo. A cada passo escreve "PASSO nome" e espera
 * alguns segundos para a captura da tela; as respostas dos diálogos são lidas da fila de entrada.
 */
public class TelaVendaHarness {

	/**
	 * How many milliseconds each step stays still after its marker; the first argument overrides
	 * it, e.g. "2000" holds for 2 s, after passo's fixed 800 ms.
	 */
	private static int pausa = 4000;

	public static void main(String[] args) throws Exception {
		// A non-numeric argument throws NumberFormatException before anything is built.
		if (args.length > 0) pausa = Integer.parseInt(args[0]);
		Tela tela = PdvTeste.telaVenda();
		PdvDaldanor pdv = PdvDaldanor.get();
		// The last status pushed is the current one, so the screen's rules see a sale that is
		// registering items.
		pdv.getStatus().push(PdvStatus.CUPOM_ABERTO);
		pdv.getStatus().push(PdvStatus.REGISTRANDO_ITEM);
		EntradaDado fila = pdv.getEntradaDado();

		// venda na tela
		DaldanorTable grid = ((SwingGridMercadoria) primeiro(tela, SwingGridMercadoria.class)).getTabela();
		// The rows are added on the event thread because the table model is read by Swing.
		naUI(() -> {
			linha(grid, 11L, "001", "7891000100103", "ARROZ TIPO 1 5KG", "1,000", "25,90", "25,90", null);
			linha(grid, 12L, "002", "7894900011517", "REFRIGERANTE COLA 2L", "2,000", "8,49", "16,98", null);
			// Rows that have a status show the grid's styling for cancelled and promotional items;
			// rows given null get an empty status list instead.
			linha(grid, 13L, "003", "7891910000197", "ACUCAR REFINADO 1KG", "1,000", "4,79", "4,79", TipoStatus.ITEM_CANCELADO);
			linha(grid, 14L, "004", "2000001004501", "BANANA PRATA KG", "1,235", "6,99", "8,63", TipoStatus.ITEM_PROMOCAO_OFERTA);
		});
		tela.setTexto(ComponenteSistema.DESCRICAO_PRODUTO, "BANANA PRATA KG");
		tela.setTexto(ComponenteSistema.CODIGO_PRODUTO, "00002000001004501");
		tela.setQtde(ComponenteSistema.QUANTIDADE, 1.235);
		tela.setMoeda(ComponenteSistema.VALOR_UNITARIO_PRODUTO, 6.99);
		tela.setMoeda(ComponenteSistema.VALOR_TOTAL_PRODUTO, 8.63);
		tela.setTexto(ComponenteSistema.QUANTIDADE_ITEM_CARRINHO, "3");
		// The total is 25.90 + 16.98 + 8.63 = 51.51, which leaves out the cancelled item's 4.79.
		tela.setMoeda(ComponenteSistema.TOTAL_VENDA, 51.51);
		// Takes the first Display device in the till's device list.
		Display display = displayDaTela(pdv);
		display.dispMensagem("CODIGO / QUANTIDADE");
		display.setDados("7891000100103");
		// Re-evaluates every component's visibility and enable rules after the status pushes and
		// field updates.
		tela.atualizaStatusComponentes();
		passo("tela_venda");

		// aviso e erro: OK manda ESC
		DlgFuture dlg = tela.dlgMensagem(TipoMensagem.AVISO, "Mensagem", "Cupom aberto com sucesso.");
		// The marker comes before the click, so the capture shows the dialog open.
		passo("mensagem");
		clica(dlg, "OK (Esc)");
		System.out.println("resposta mensagem: " + fila.aguardaTecla());
		dlg.fechar();

		dlg = tela.dlgMensagem(TipoMensagem.ERRO, "Mensagem", "Mercadoria não cadastrada: 7890000000000");
		passo("erro");
		clica(dlg, "OK (Esc)");
		System.out.println("resposta erro: " + fila.aguardaTecla());
		dlg.fechar();

		// confirmação: opção n = tecla n
		dlg = tela.dlgConfirmacao("Mensagem", "Deseja cancelar a venda?", "SIM", "NÃO");
		passo("confirmacao");
		clica(dlg, "2 - NÃO");
		// The option is the key code minus one, so clicking NÃO prints option 2.
		System.out.println("resposta confirmacao: opcao " + (fila.aguardaTecla().getCodigo() - 1));
		dlg.fechar();

		// entrada de dado: teclado da tela; o display dos diálogos mostra o eco
		DlgEntradaDado.display = new Display();
		dlg = tela.dlgEntradaDado("Informe a quantidade", TipoDado.INTEIRO);
		// Waits until the dialog exists and is visible before clicking its keypad.
		espera(dlg);
		clica(dlg, "1");
		clica(dlg, "2");
		// The echo is written directly to the dialog display, so the capture shows "12".
		DlgEntradaDado.display.setDados("12");
		passo("entrada_dado");
		clica(dlg, "Entra");
		System.out.println("resposta entrada: " + lePacote(fila));
		dlg.fechar();

		// lista: seta para baixo deixa digitado o código da opção
		List<Tuple2<Integer, String>> opcoes = Arrays.asList(new Tuple2<>(3, "3 - Sangria"), new Tuple2<>(5, "5 - Suprimento"),
				new Tuple2<>(21, "21 - Reimpressão do último cupom"));
		// Codes 3, 5 and 21; one down arrow from the first entry selects the second, so ENTRA
		// returns code 5.
		dlg = tela.dlgListaSelecao("Função", opcoes);
		espera(dlg);
		tela.echoTecla(Tecla.DOWNARROW);
		passo("lista_selecao");
		SwingJanelaDialogo.enviaTecla(Tecla.ENTRA);
		System.out.println("resposta lista: " + lePacote(fila));
		dlg.fechar();

		// pesquisa enquanto se digita
		List<Tuple3<Integer, String, String>> mercadorias = Arrays.asList(
				new Tuple3<>(1, "7891000100103-ARROZ TIPO 1 5KG          25,90", "7891000100103"),
				new Tuple3<>(2, "7891000100110-ARROZ INTEGRAL 1KG         7,49", "7891000100110"),
				new Tuple3<>(3, "7894900011517-REFRIGERANTE COLA 2L       8,49", "7894900011517"));
		// Keeps the entries whose display text contains the typed text in upper case; typing A, R,
		// R keeps the two entries whose text contains ARR.
		dlg = tela.dlgConsultaDescricao("Pesquisa de Mercadoria", texto -> {
			List<Tuple3<Integer, String, String>> ret = new ArrayList<>();
			for (Tuple3<Integer, String, String> m : mercadorias) {
				if (m.b.contains(texto.toUpperCase())) ret.add(m);
			}
			return ret;
		});
		espera(dlg);
		for (Tecla t : new Tecla[] { Tecla.A, Tecla.R, Tecla.R }) {
			tela.echoTecla(t);
			Thread.sleep(200);
		}
		tela.echoTecla(Tecla.DOWNARROW);
		passo("pesquisa_digitacao");
		SwingJanelaDialogo.enviaTecla(Tecla.ENTRA);
		System.out.println("resposta pesquisa: " + lePacote(fila));
		dlg.fechar();

		// processando
		tela.mostraMensagemProcessando("Enviando venda ao SAT...");
		passo("processando");
		tela.fechaMensagemProcessando();
		Thread.sleep(500);
		// Half a second after closing, prints whether the processing dialog is still visible. Its
		// proxy is read from the futures map under "processando_principal".
		System.out.println("processando visivel: " + ((daldanor.tela.DlgMensagemProcessando) tela.getDialogosFuturo()
				.get("processando_principal").getProxy()).isVisivel());

		// QR code de pagamento
		byte[] qr = EstiloHelper.getInstance().geraQrCode("00020126580014br.gov.bcb.pix0136pdv-teste-0001520400005303986540525.905802BR",
				DialogoQrCode.getInstance().getImagemTamanho());
		// Built directly rather than through Tela, so there is no DlgFuture: it is shown on the
		// event thread and closed on its own.
		SwingDialogoQrCode dlgQr = new SwingDialogoQrCode();
		naUI(() -> dlgQr.mostrar("R$ 25,90", qr));
		passo("qrcode");
		dlgQr.fechar();

		// pagamento: a regra visivel_quando troca o painel do produto pelo do pagamento
		pdv.getStatus().pop();
		pdv.getStatus().push(PdvStatus.REGISTRANDO_FINALIZADORA);
		DaldanorTable gridFin = ((SwingGridFinalizadora) primeiro(tela, SwingGridFinalizadora.class)).getTabela();
		naUI(() -> {
			// The row is sized to every column, but only three cells are filled; the rest stay
			// null.
			Object[] l = new Object[gridFin.getColumnCount()];
			Map<String, Integer> c = ((TabelaModel) gridFin.getModel()).getColunas();
			l[c.get("GRID_ITEM_STATUS")] = new ArrayList<>();
			l[c.get("DESCRICAO_FINALIZADORA")] = "DINHEIRO";
			l[c.get("VALOR_FINALIZADORA")] = "60,00";
			((TabelaModel) gridFin.getModel()).addRow(l);
		});
		tela.setMoeda(ComponenteSistema.TOTAL_RESTANTE, 0);
		// Change is 60.00 paid − 51.51 total = 8.49, with nothing left to pay.
		tela.setMoeda(ComponenteSistema.VALOR_TROCO, 8.49);
		tela.atualizaStatusComponentes();
		passo("pagamento");

		DialogEmuladorImpressora emulador = new DialogEmuladorImpressora();
		// The receipt text repeats the values on screen: the three sold items, the 51.51 total,
		// 60.00 cash and 8.49 change.
		emulador.impressaoEmulador("        MERCADO DE TESTE LTDA\n      CNPJ 00.000.000/0001-00\n--------------------------------------\n"
				+ "001 ARROZ TIPO 1 5KG   1 x 25,90  25,90\n002 REFRIGERANTE COLA 2L 2 x 8,49 16,98\n"
				+ "004 BANANA PRATA KG 1,235 x 6,99   8,63\n--------------------------------------\n"
				+ "TOTAL R$                         51,51\nDINHEIRO                         60,00\nTROCO                             8,49\n");
		passo("emulador_impressora");
		System.exit(0);
	}

	/**
	 * Fills cells by column name through the model's name-to-index map, so the row does not depend
	 * on the layout's column order.
	 */
	private static void linha(DaldanorTable grid, Long id, String seq, String codigo, String descricao, String qtde,
			String unitario, String total, TipoStatus status) {
		TabelaModel model = (TabelaModel) grid.getModel();
		Map<String, Integer> c = model.getColunas();
		Object[] l = new Object[grid.getColumnCount()];
		List<TipoStatus> st = new ArrayList<>();
		if (status != null) st.add(status);
		l[c.get("GRID_ITEM_STATUS")] = st;
		l[c.get("GRID_ITEM_ID")] = id;
		l[c.get("SEQ")] = seq;
		l[c.get("CODIGO_PRODUTO")] = codigo;
		l[c.get("DESCRICAO_PRODUTO")] = descricao;
		l[c.get("QUANTIDADE")] = qtde;
		l[c.get("VALOR_UNITARIO_PRODUTO")] = unitario;
		l[c.get("VALOR_TOTAL_PRODUTO")] = total;
		model.addRow(l);
	}

	/**
	 * Returns the first screen component that is an instance of the class, or null.
	 */
	private static ComponenteStatus primeiro(Tela tela, Class<?> classe) {
		for (ComponenteStatus c : tela.getComponentsStatus()) {
			if (classe.isInstance(c)) return c;
		}
		return null;
	}

	private static Display displayDaTela(PdvDaldanor pdv) {
		for (Dispositivo d : pdv.getDispositivos()) {
			if (d instanceof Display) return (Display) d;
		}
		return null;
	}

	/**
	 * Blocks until a packet arrives and returns its operation and value as text for the log.
	 */
	private static String lePacote(EntradaDado fila) {
		EntradaDado.Dado d = fila.lePacote(new EntradaDado.EntradaParam(null, null));
		return d.operacao + " " + d.asString();
	}

	private static void espera(DlgFuture dlg) throws InterruptedException {
		// Polls up to 50 times at 100 ms for the proxy to exist and be visible, then waits 300 ms
		// more either way; it never fails on a timeout.
		for (int i = 0; i < 50 && (dlg.getProxy() == null || !dlg.getProxy().isVisivel()); i++) {
			Thread.sleep(100);
		}
		Thread.sleep(300);
	}

	private static void passo(String nome) throws InterruptedException {
		// Waits a fixed 800 ms, prints the marker, then holds for pausa ms, so every capture
		// window starts after the marker.
		Thread.sleep(800);
		System.out.println("PASSO " + nome);
		// Flushed so that whoever reads the output sees the marker immediately rather than when
		// the buffer fills.
		System.out.flush();
		Thread.sleep(pausa);
	}

	private static void naUI(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	/** Clica no botão do diálogo aberto (procura nos diálogos visíveis). */
	private static void clica(DlgFuture dlg, String texto) throws Exception {
		espera(dlg);
		// Searches every visible JDialog, not only this future's window, and clicks the first
		// matching button. If none matches, invokeAndWait rethrows the exception wrapped in an
		// InvocationTargetException.
		naUI(() -> {
			for (Window w : Window.getWindows()) {
				AbstractButton b = w instanceof JDialog && w.isVisible() ? botao(w, texto) : null;
				if (b != null) {
					b.doClick();
					return;
				}
			}
			throw new IllegalStateException("botão não achado: " + texto);
		});
	}

	/**
	 * Depth-first search that returns the first button whose text equals the label exactly, or
	 * null.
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
}
