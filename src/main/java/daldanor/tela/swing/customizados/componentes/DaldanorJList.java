/*
 * Shows a list of strings and tracks selection in one of two modes. In single mode,
 * posicoesSelecionadas behaves as a one-entry queue holding the current index. A mouse press
 * within the first 25 pixels toggles ultimoInformado in that list, which the check-box renderer
 * used in multi mode can display. Both the selection listener and mouse presses pass through
 * selecionaItem, which records ultimoInformado for checkUltimoSelecionado. Optional codigos passed
 * with the items cap the index in single mode and supply maxCodigo.
 */
package daldanor.tela.swing.customizados.componentes;

import daldanor.tela.swing.customizados.ListaCellCheckRenderer;
import daldanor.tela.swing.customizados.ListaCellRenderer;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.event.ListSelectionListener;

public class DaldanorJList extends JList<String> {
	private static final long serialVersionUID = 6654326555762288790L;
	private LinkedList<Integer> posicoesSelecionadas;
	private List<Integer> codigos;
	private Integer maxCodigo;
	private boolean multiSelecao;
	/**
	 * Holds the index last passed to selecionaItem, and becomes null after -1.
	 */
	private Integer ultimoInformado;

	public DaldanorJList() {
		DefaultListModel<String> dlm = new DefaultListModel<String>();
		setModel(dlm);

		ListSelectionListener listSelectionListener = e -> {
			JList<?> list = (JList<?>) e.getSource();
			selecionaItem((list.getSelectedIndex()));
		};

		posicoesSelecionadas = new LinkedList<>();

		addListSelectionListener(listSelectionListener);

		addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				// locationToIndex gives -1 for an empty list, and selecionaItem treats -1 as
				// clearing the selection.
				int index = locationToIndex(e.getPoint());
				selecionaItem(index);
				// clique na área da caixa de seleção
				if (e.getX() >= 0 && e.getX() <= 25) {
					checkUltimoSelecionado();
				}
			}
		});
	}

	public void setMultiSelecao(boolean multiSelecao) {
		this.multiSelecao = multiSelecao;
		setCellRenderer(multiSelecao ?  new ListaCellCheckRenderer() : new ListaCellRenderer());
	}

	public void selecionaItem(int i) {
		// -1 means no selection, so the list is cleared.
		if (i == -1) {
			clearSelection();
			ultimoInformado = null;
		} else {
			if (multiSelecao) {
				// setSelectedIndex fires the selection listener, which calls this method again
				// with the same index.
				setSelectedIndex(i);

			} else {
				if (!posicoesSelecionadas.isEmpty()) {
					// Dropping the head before adding keeps a single entry. The clamp below
					// applies only when more than one entry was present, for example after
					// checkUltimoSelecionado added one.
					posicoesSelecionadas.removeFirst();
				}

				if (codigos!= null && !posicoesSelecionadas.isEmpty() && posicoesSelecionadas.getLast() >= codigos.size()) {

					// A stored index past the last code is replaced by the last valid position,
					// codigos.size() - 1.
					posicoesSelecionadas.addLast(codigos.size() - 1);
				} else {
					posicoesSelecionadas.addLast(i);
				}

				setSelectedIndex(posicoesSelecionadas.getLast());
			}
			ensureIndexIsVisible(getSelectedIndex());
			ultimoInformado = i;
		}
	}

	public void checkUltimoSelecionado() {

		if (posicoesSelecionadas.contains(ultimoInformado)) {
			posicoesSelecionadas.removeFirstOccurrence(ultimoInformado);
		} else {
			posicoesSelecionadas.addLast(ultimoInformado);
		}
		// updateUI forces a repaint so the check marks reflect the changed set.
		updateUI();
	}

	public void adicionaItems(List<String> items) {
		adicionaItems(items, null);
	}

	public void adicionaItems(List<String> items, List<Integer> codigos) {

		limpaItems();
		DefaultListModel<String> dlm = (DefaultListModel<String>) getModel();
		for (String string : items) {
			dlm.addElement(string);
			// The first element is selected as soon as the model size reaches 1.
			if (dlm.getSize() == 1) {
				selecionaItem(0);
			}
		}
		// Codes are kept only when non-empty. Collections.max gives maxCodigo, which limpaItems
		// does not reset.
		if (codigos != null && !codigos.isEmpty()) {
			this.codigos = codigos;
			maxCodigo = Collections.max(codigos);
		}
	}

	public void limpaItems() {
		((DefaultListModel<String>) getModel()).clear();
		// posicoesSelecionadas is not cleared here. limpaSelecionados does that separately.
		codigos = null;
	}

	public void limpaSelecionados() {
		posicoesSelecionadas.clear();
	}
	
	public LinkedList<Integer> getPosicoesSelecionadas() {
		return posicoesSelecionadas;
	}

	public List<Integer> getCodigos() {
		return codigos;
	}

	public Integer getMaxCodigo() {
		return maxCodigo;
	}

	public boolean isMultiSelecao() {
		return multiSelecao;
	}

	public Integer getUltimoInformado() {
		return ultimoInformado;
	}

}
