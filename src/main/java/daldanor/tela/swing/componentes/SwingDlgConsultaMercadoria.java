/*
 * Shows the description, code and price of a Mercadoria in a window over the operator screen, with
 * an optional copy on the client monitor. criaJanela builds either window and returns its three
 * labels. setMercadoria builds the operator window on first use, then fills both windows from the
 * same product and shows them. criaDialogoCliente only prepares the client copy; it appears on the
 * next setMercadoria. fechar unregisters and closes both windows. Window creation and filling run
 * on the UI thread through naThreadUI.
 */
package daldanor.tela.swing.componentes;

import daldanor.common.persistance.Dao;
import daldanor.common.utils.Utl;
import daldanor.daos.TabelaPrecoDao;
import daldanor.entidades.Mercadoria;
import daldanor.entidades.Operacao;
import daldanor.entidades.TabelaPreco;
import daldanor.entidades.Tecla;
import daldanor.pdv.PdvDaldanor;
import daldanor.tela.DlgConsultaMercadoria;
import daldanor.tela.swing.util.SwingUtil;

import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Window;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Consulta de mercadoria: descrição, código e preço. "Vender" manda REGISTRA_ITEM com o código
 * informado; Esc fecha. No monitor do cliente (quando ele lista CONSULTA_MERCADORIA) aparece a
 * mesma consulta, sem botões.
 */
public class SwingDlgConsultaMercadoria extends DlgConsultaMercadoria {

	private volatile SwingJanelaDialogo janela;
	private volatile SwingJanelaDialogo janelaCliente;
	private JLabel[] labels;
	private JLabel[] labelsCliente;

	/**
	 * destino is a one-slot out parameter. The window is returned, and its labels for description,
	 * code and price are stored in destino[0].
	 */
	private SwingJanelaDialogo criaJanela(Window dono, boolean comBotoes, JLabel[][] destino) {
		SwingJanelaDialogo j = new SwingJanelaDialogo(dono);
		j.setTitulo("Consulta de Mercadoria", SwingJanelaDialogo.COR_TITULO);
		JPanel painel = new JPanel(new GridLayout(3, 1, 4, 4));
		painel.setOpaque(false);
		JLabel[] ls = { new JLabel(" "), new JLabel(" "), new JLabel(" ") };
		ls[0].setFont(new Font("Dialog", Font.BOLD, 22));
		ls[1].setFont(new Font(Font.MONOSPACED, Font.PLAIN, 18));
		ls[2].setFont(new Font("Dialog", Font.BOLD, 28));
		for (JLabel l : ls) painel.add(l);
		j.getCorpo().add(painel);
		if (comBotoes) {
			// codigoInformado is read when the button is clicked, not when it is built, so a
			// reused window sends the code current at that moment.
			j.adicionaBotao("Vender", () -> SwingJanelaDialogo.enviaPacote(Operacao.REGISTRA_ITEM, codigoInformado));
			j.adicionaBotao("Fechar (Esc)", () -> SwingJanelaDialogo.enviaTecla(Tecla.ESC));
		}
		destino[0] = ls;
		return j;
	}

	@Override
	public void criaDialogoCliente(Mercadoria mercadoria) {
		SwingJanelaDialogo.naThreadUI(() -> {
			Window cliente = SwingUtil.buscaFrameCliente("CONSULTA_MERCADORIA");
			// The client copy is built at most once and only when a client frame is found. It is
			// not shown here but on the next setMercadoria.
			if (cliente != null && janelaCliente == null) {
				JLabel[][] d = new JLabel[1][];
				janelaCliente = criaJanela(cliente, false, d);
				labelsCliente = d[0];
			}
		});
	}

	@Override
	public void setMercadoria(Mercadoria mercadoria) {
		registra();
		SwingJanelaDialogo.naThreadUI(() -> {
			// The operator window is built on the first call and then reused, so later calls only
			// refill its labels and show it again.
			if (janela == null) {
				JLabel[][] d = new JLabel[1][];
				janela = criaJanela(SwingJanelaDialogo.janelaOperador(), true, d);
				labels = d[0];
			}
			// preenche runs before exibe, so the window opens with the new product already filled
			// in.
			preenche(labels, mercadoria);
			janela.exibe(520, false);
			if (janelaCliente != null) {
				preenche(labelsCliente, mercadoria);
				janelaCliente.exibe(520, false);
			}
		});
	}

	private static void preenche(JLabel[] ls, Mercadoria mercadoria) {
		// A null product blanks all three lines with a single space.
		ls[0].setText(mercadoria == null ? " " : mercadoria.getDescricao());
		ls[1].setText(mercadoria == null ? " " : "Código: " + mercadoria.getCodigo());
		double preco = mercadoria == null ? 0 : mercadoria.getPrecoAtual(codigoTabelaPreco());
		// A zero or negative price leaves the price line blank, so a product with no price in the
		// current table shows no value.
		ls[2].setText(preco > 0 ? "R$ " + Utl.formataMoeda(preco) : " ");
	}

	/**
	 * Tabela de preço do contexto do caixa; sem ela, a tabela 1.
	 */
	private static int codigoTabelaPreco() {
		// Runs a database lookup on every fill.
		TabelaPreco tabela = Dao.getDao(TabelaPrecoDao.class).find(PdvDaldanor.get().getPdvLocal().getCtxTabelaPrecoId());
		// A missing table gives code 1.
		return tabela == null ? 1 : tabela.getCodigo();
	}

	@Override
	public void fechar() {
		desregistra();
		if (janela != null) janela.fecha();
		if (janelaCliente != null) janelaCliente.fecha();
	}

	@Override
	public boolean isVisivel() {
		return janela != null && janela.isVisivel();
	}
}
