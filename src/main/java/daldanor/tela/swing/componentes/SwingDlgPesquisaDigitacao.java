/*
 * Searches while the user types. echoTecla builds filtro from the echoed keys, and pesquisa runs
 * the lookup on a daemon thread. The results go back to the UI thread, where geracao lets only the
 * newest request fill resultado and linhas. escolhe selects a row and types its answer into the
 * input queue. The echoes of that typing are skipped through ecosIgnorados, so they do not change
 * the filter.
 */
package daldanor.tela.swing.componentes;

import daldanor.common.log.DaldanorLogger;
import daldanor.common.tuples.Tuple3;
import daldanor.common.utils.Utils;
import daldanor.entidades.Tecla;
import daldanor.tela.DlgPesquisaDigitacao;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * Pesquisa enquanto se digita. Cada tecla ecoada refaz a pesquisa (fora da thread da interface)
 * com o texto digitado. As setas escolhem uma linha e deixam digitado o código dela, para o ENTRA
 * do teclado responder com ele; o clique duplo digita o código e manda ENTRA.
 */
public class SwingDlgPesquisaDigitacao extends DlgPesquisaDigitacao {

	private volatile SwingJanelaDialogo janela;
	private JLabel filtroLabel;
	private DefaultListModel<String> linhas = new DefaultListModel<>();
	private JList<String> lista;
	/**
	 * Replaced on the UI thread together with linhas, so row i of the list is resultado.get(i).
	 */
	private volatile List<Tuple3<Integer, String, String>> resultado = new ArrayList<>();
	private Utils.Function<String, List<Tuple3<Integer, String, String>>> pesquisa;
	private StringBuilder filtro = new StringBuilder();
	private int ecosIgnorados;
	/**
	 * Request counter: pesquisa and mostrar increase it, and a search result is shown only if it
	 * still matches.
	 */
	private int geracao;

	@Override
	public void mostrar(String titulo, Utils.Function<String, List<Tuple3<Integer, String, String>>> pesquisa) {
		this.pesquisa = pesquisa;
		filtro.setLength(0);
		ecosIgnorados = 0;
		// Increased here too, so a search still running from an earlier showing is discarded.
		geracao++;
		registra();
		SwingJanelaDialogo.naThreadUI(() -> {
			resultado = new ArrayList<>();
			linhas.clear();
			janela = new SwingJanelaDialogo(SwingJanelaDialogo.janelaOperador());
			janela.setTitulo(titulo, SwingJanelaDialogo.COR_TITULO);
			filtroLabel = new JLabel(" ");
			filtroLabel.setFont(new Font(Font.MONOSPACED, Font.BOLD, 20));
			filtroLabel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY),
					BorderFactory.createEmptyBorder(4, 8, 4, 8)));
			lista = new JList<>(linhas);
			lista.setFocusable(false);
			lista.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			lista.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 15));
			lista.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent e) {
					int i = lista.locationToIndex(e.getPoint());
					if (e.getClickCount() == 2 && i >= 0) {
						escolhe(i);
						SwingJanelaDialogo.enviaTecla(Tecla.ENTRA);
					}
				}
			});
			JScrollPane scroll = new JScrollPane(lista);
			scroll.setPreferredSize(new Dimension(640, 360));
			janela.getCorpo().add(filtroLabel, BorderLayout.NORTH);
			janela.getCorpo().add(scroll, BorderLayout.CENTER);
			janela.adicionaBotao("Cancelar (Esc)", () -> SwingJanelaDialogo.enviaTecla(Tecla.ESC));
			janela.exibe(640, false);
		});
	}

	/**
	 * Resposta da linha: o código, ou o id quando a pesquisa não dá código.
	 */
	public static String resposta(Tuple3<Integer, String, String> linha) {
		// For example, (7, "x", null) answers with "7".
		return linha.c != null ? linha.c : String.valueOf(linha.a);
	}

	private void escolhe(int i) {
		// Indexes outside the results are ignored. With no selection, DOWN gives 0 and UP gives
		// -2, which does nothing.
		if (i < 0 || i >= resultado.size()) return;
		lista.setSelectedIndex(i);
		lista.ensureIndexIsVisible(i);
		String codigo = resposta(resultado.get(i));
		// filtro is left unchanged, so the label still shows the search text while the code is
		// typed.
		ecosIgnorados += codigo.length();
		SwingJanelaDialogo.enviaTecla(Tecla.LIMPA);
		SwingJanelaDialogo.enviaTexto(codigo);
	}

	@Override
	public void echoTecla(Tecla tecla) {
		if (lista == null || tecla == null) return;
		// Arrows are checked before the echo skip, so they always move the selection.
		if (tecla == Tecla.UPARROW || tecla == Tecla.DOWNARROW) {
			escolhe(lista.getSelectedIndex() + (tecla == Tecla.UPARROW ? -1 : 1));
			return;
		}
		if (ecosIgnorados > 0) {
			ecosIgnorados--;
			return;
		}
		if (tecla == Tecla.BACKSPACE) {
			if (filtro.length() > 0) filtro.setLength(filtro.length() - 1);
		} else if (tecla == Tecla.DOUBLEZERO) {
			filtro.append("00");
		} else if (tecla.toChar() != 0) {
			filtro.append(tecla.toChar());
		} else {
			// Keys that add no character do not start a new search.
			return;
		}
		pesquisa(filtro.toString());
	}

	/**
	 * Roda a pesquisa numa thread à parte; só a resposta da última pesquisa pedida é exibida.
	 */
	public void pesquisa(String texto) {
		int minhaGeracao = ++geracao;
		filtroLabel.setText(texto.isEmpty() ? " " : texto);
		Thread t = new Thread(() -> {
			List<Tuple3<Integer, String, String>> ret;
			try {
				// Empty text clears the rows without calling the search function.
				ret = texto.isEmpty() ? new ArrayList<>() : pesquisa.apply(texto);
			} catch (Exception e) {
				DaldanorLogger.error(e);
				ret = new ArrayList<>();
			}
			List<Tuple3<Integer, String, String>> achados = ret == null ? new ArrayList<>() : ret;
			SwingJanelaDialogo.naThreadUI(() -> {
				// If "1" started request 5 and "12" started request 6, the answer to 5 is dropped
				// even when it arrives last.
				if (minhaGeracao != geracao) return;
				resultado = achados;
				linhas.clear();
				for (Tuple3<Integer, String, String> linha : achados) {
					linhas.addElement(linha.b);
				}
			});
		}, "pesquisa-digitacao");
		// As a daemon thread, a slow search does not keep the JVM running.
		t.setDaemon(true);
		t.start();
	}

	@Override
	public void fechar() {
		desregistra();
		if (janela != null) janela.fecha();
	}

	@Override
	public boolean isVisivel() {
		return janela != null && janela.isVisivel();
	}

	public List<Tuple3<Integer, String, String>> getResultado() {
		return resultado;
	}
}
