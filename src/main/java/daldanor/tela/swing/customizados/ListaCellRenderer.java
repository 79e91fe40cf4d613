/*
 * Renders single-selection list rows with the default renderer but with extra padding around the
 * text.
 */
package daldanor.tela.swing.customizados;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.border.EmptyBorder;

/**
 * Linha de lista de seleção simples, com folga nas bordas.
 */
public class ListaCellRenderer extends DefaultListCellRenderer {

	private static final long serialVersionUID = 1L;

	@Override
	public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected,
			boolean cellHasFocus) {
		JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		// DefaultListCellRenderer sets its own border on each call, so the padding border has to
		// be set again after super.
		label.setBorder(new EmptyBorder(4, 8, 4, 8));
		return label;
	}
}
