/*
 * Draws each row of a multi-selection list as a checkbox followed by the row's text, reusing one
 * panel for every row. The checkbox state comes from the positions held by DaldanorJList, not from
 * the JList selection. The JList selection only sets the row's colours.
 */
package daldanor.tela.swing.customizados;

import daldanor.tela.swing.customizados.componentes.DaldanorJList;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.border.EmptyBorder;

/**
 * Linha de lista de seleção múltipla: caixa de marcar (25 pixels à esquerda, área do clique que
 * marca) seguida do texto. Marcadas são as posições guardadas pela DaldanorJList.
 */
public class ListaCellCheckRenderer implements ListCellRenderer<Object> {

	/**
	 * A single panel, checkbox and label serve every row, so each call must reset every value it
	 * shows.
	 */
	private final JPanel painel = new JPanel(new BorderLayout());
	private final JCheckBox check = new JCheckBox();
	private final JLabel texto = new JLabel();

	public ListaCellCheckRenderer() {
		check.setOpaque(false);
		check.setBorder(new EmptyBorder(0, 4, 0, 4));
		texto.setBorder(new EmptyBorder(4, 4, 4, 8));
		painel.add(check, BorderLayout.WEST);
		painel.add(texto, BorderLayout.CENTER);
	}

	@Override
	public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected,
			boolean cellHasFocus) {
		// A list that is not a DaldanorJList always shows rows unchecked; the int index is boxed
		// for the contains check.
		boolean marcado = list instanceof DaldanorJList && ((DaldanorJList) list).getPosicoesSelecionadas().contains(index);
		check.setSelected(marcado);
		texto.setText(value == null ? "" : value.toString());
		// The font is copied on every call so the rows follow the list's current font.
		texto.setFont(list.getFont());
		// The highlight follows the JList selection, which is separate from the checked state; a
		// row can be highlighted but unchecked.
		painel.setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());
		texto.setForeground(isSelected ? list.getSelectionForeground() : list.getForeground());
		return painel;
	}
}
