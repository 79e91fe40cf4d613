/*
 * Shows a list of options in a dialog and follows the keyboard through echoTecla, which keeps the
 * selection and the typed code in step. mostrar builds the window on the UI thread and resets
 * codigos, digitado and ecosIgnorados there. digitaCodigo puts a code into the input queue as
 * keystrokes. Those keystrokes come back through echoTecla, and ecosIgnorados makes them be
 * skipped there instead of being counted as typing.
 */
package daldanor.tela.swing.componentes;

import daldanor.common.tuples.Tuple2;
import daldanor.entidades.Operacao;
import daldanor.entidades.Tecla;
import daldanor.tela.DlgListaSelecao;
import daldanor.tela.swing.customizados.componentes.DaldanorJList;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JLabel;
import javax.swing.JScrollPane;

/**
 * Lista de opções. Seleção simples: a resposta é o código da opção seguido de ENTRA; um clique
 * duplo digita o código e ENTRA, as setas movem a seleção e deixam o código dela digitado, e
 * digitar um código seleciona a opção. Seleção múltipla: um clique na caixa marca, e Confirmar
 * manda ENTRA com os códigos marcados separados por vírgula.
 */
public class SwingDlgListaSelecao extends DlgListaSelecao {

	private final boolean multiSelecao;
	private volatile SwingJanelaDialogo janela;
	private DaldanorJList lista;
	/**
	 * Parallel to the list rows: row i answers with codigos.get(i).
	 */
	private List<Integer> codigos = new ArrayList<>();
	private StringBuilder digitado = new StringBuilder();
	/**
	 * How many of the next echoed keys were sent by digitaCodigo and must not be added to
	 * digitado.
	 */
	private int ecosIgnorados;

	public SwingDlgListaSelecao(boolean multiSelecao) {
		this.multiSelecao = multiSelecao;
	}

	@Override
	public void mostrar(String titulo, List<Tuple2<Integer, String>> itens, Integer fontSize, String header,
			String footer) {
		// registra runs on the calling thread, before the window-building work is queued.
		registra();
		SwingJanelaDialogo.naThreadUI(() -> {
			janela = new SwingJanelaDialogo(SwingJanelaDialogo.janelaOperador());
			janela.setTitulo(titulo, SwingJanelaDialogo.COR_TITULO);
			lista = new DaldanorJList();
			lista.setFocusable(false);
			lista.setMultiSelecao(multiSelecao);
			lista.setFont(new Font(Font.MONOSPACED, Font.PLAIN, fontSize == null ? 16 : fontSize));
			List<String> textos = new ArrayList<>();
			// Reset inside the UI runnable, so each showing starts with no typed text and no
			// pending echoes.
			codigos = new ArrayList<>();
			digitado = new StringBuilder();
			ecosIgnorados = 0;
			for (Tuple2<Integer, String> item : itens) {
				codigos.add(item.a);
				textos.add(item.b);
			}
			lista.adicionaItems(textos, codigos);
			if (!multiSelecao) {
				lista.addMouseListener(new MouseAdapter() {
					@Override
					public void mouseClicked(MouseEvent e) {
						int i = lista.locationToIndex(e.getPoint());
						if (e.getClickCount() == 2 && i >= 0) {
							digitaCodigo(codigos.get(i));
							SwingJanelaDialogo.enviaTecla(Tecla.ENTRA);
						}
					}
				});
			}
			JScrollPane scroll = new JScrollPane(lista);
			// Height is 30 per item with at least 3 items, plus 10, capped at 420. For example, 5
			// items give 160, 1 item gives 100, and 14 items give 430, which is cut to 420.
			scroll.setPreferredSize(new Dimension(560, Math.min(420, 30 * Math.max(3, itens.size()) + 10)));
			if (header != null && !header.isEmpty()) janela.getCorpo().add(rotulo(header), BorderLayout.NORTH);
			janela.getCorpo().add(scroll, BorderLayout.CENTER);
			if (footer != null && !footer.isEmpty()) janela.getCorpo().add(rotulo(footer), BorderLayout.SOUTH);
			if (multiSelecao) {
				// marcados() is read when the button is clicked, so the package carries the boxes
				// checked at that moment.
				janela.adicionaBotao("Confirmar", () -> SwingJanelaDialogo.enviaPacote(Operacao.ENTRA, marcados()));
			}
			janela.adicionaBotao("Cancelar (Esc)", () -> SwingJanelaDialogo.enviaTecla(Tecla.ESC));
			janela.exibe(560, false);
		});
	}

	private static JLabel rotulo(String texto) {
		// The label text is HTML, so line breaks become br tags; the rest of the text is inserted
		// as is.
		JLabel l = new JLabel("<html>" + texto.replace("\n", "<br>") + "</html>");
		l.setFont(new Font("Dialog", Font.PLAIN, 15));
		return l;
	}

	/**
	 * Códigos das opções marcadas, na ordem em que foram marcadas ("3,5").
	 */
	public String marcados() {
		// Positions that are null or beyond codigos are dropped; with nothing checked the result
		// is an empty string.
		return lista.getPosicoesSelecionadas().stream().filter(p -> p != null && p < codigos.size())
				.map(p -> String.valueOf(codigos.get(p))).collect(Collectors.joining(","));
	}

	/**
	 * Troca o que está digitado pelo código dado (os ecos dessas teclas não contam como digitação).
	 */
	private void digitaCodigo(Integer codigo) {
		String texto = String.valueOf(codigo);
		// One skipped echo per character of the code; for example, code 12 skips the next 2
		// echoes.
		ecosIgnorados += texto.length();
		SwingJanelaDialogo.enviaTecla(Tecla.LIMPA);
		SwingJanelaDialogo.enviaTexto(texto);
		// digitado becomes the code itself, so digits typed afterwards extend it.
		digitado = new StringBuilder(texto);
	}

	@Override
	public void echoTecla(Tecla tecla) {
		if (lista == null || tecla == null) return;
		// Arrows are handled before the echo skip, so they are never consumed as echoes. With
		// nothing selected the index is -1, so DOWN selects row 0 and UP, giving -2, is ignored.
		if (tecla == Tecla.UPARROW || tecla == Tecla.DOWNARROW) {
			int i = lista.getSelectedIndex() + (tecla == Tecla.UPARROW ? -1 : 1);
			if (i >= 0 && i < codigos.size()) {
				lista.selecionaItem(i);
				if (!multiSelecao) digitaCodigo(codigos.get(i));
			}
			return;
		}
		if (ecosIgnorados > 0) {
			ecosIgnorados--;
			return;
		}
		if (multiSelecao) {
			// In multi-select, typing never selects by code; only the space bar toggles the
			// current row.
			if (tecla == Tecla.BARRAESPACO) lista.checkUltimoSelecionado();
			return;
		}
		if (tecla == Tecla.BACKSPACE) {
			if (digitado.length() > 0) digitado.setLength(digitado.length() - 1);
		} else if (tecla.toChar() != 0) {
			digitado.append(tecla.toChar());
		}
		// Typing 1 and then 2 looks up code 12. If no code matches, or the text is not a number,
		// the selection stays where it was.
		int i = codigos.indexOf(parse(digitado.toString()));
		if (i >= 0) lista.selecionaItem(i);
	}

	private static Integer parse(String texto) {
		try {
			return Integer.valueOf(texto);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	@Override
	public void fechar() {
		desregistra();
		// janela is still null if fechar runs before the queued mostrar work has run.
		if (janela != null) janela.fecha();
	}

	@Override
	public boolean isVisivel() {
		return janela != null && janela.isVisivel();
	}

	public SwingJanelaDialogo getJanela() {
		return janela;
	}

	public DaldanorJList getLista() {
		return lista;
	}
}
