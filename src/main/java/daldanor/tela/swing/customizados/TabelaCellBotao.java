/*
 * Supplies one "X" button per grid row: one button for drawing and one that reacts to clicks while
 * the cell is being edited. getTableCellEditorComponent records the row being edited, and the
 * button's listener uses that row to look up the item id and send the operation. The constructor
 * registers the object as the column's cell editor only.
 */
package daldanor.tela.swing.customizados;

import daldanor.entidades.Operacao;
import daldanor.tela.ComponenteSistema;
import daldanor.tela.Tela;
import daldanor.tela.swing.customizados.componentes.DaldanorButton;
import daldanor.tela.swing.customizados.componentes.DaldanorTable;
import daldanor.tela.propriedades.TipoPropriedades;
import daldanor.util.PdvJsonUtil;

import com.google.gson.JsonObject;

import java.awt.Component;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * Coluna de cancelamento do grid: um botão "X" por linha. O clique manda a operação de
 * cancelamento para a fila de entrada com o id da linha (GRID_ITEM_ID) como complemento.
 */
public class TabelaCellBotao extends AbstractCellEditor implements TableCellRenderer, TableCellEditor {

	private static final long serialVersionUID = 1L;

	private DaldanorTable tabela;
	private Operacao operacao;
	private JButton botaoRender;
	private JButton botaoEditor;
	/**
	 * Holds -1 until the table first asks for an editor; after that, it is the last row edited.
	 */
	private int linhaEditada = -1;

	public TabelaCellBotao(DaldanorTable tabela, JsonObject propriedades, int coluna, Operacao operacao) {
		this.tabela = tabela;
		this.operacao = operacao;
		JsonObject estilo = PdvJsonUtil.getJsonObject(propriedades, TipoPropriedades.ESTILO_BOTAO);
		botaoRender = new DaldanorButton(estilo);
		botaoRender.setText("X");
		botaoEditor = new DaldanorButton(estilo);
		botaoEditor.setText("X");
		botaoEditor.addActionListener(e -> {
			// The row is taken before fireEditingStopped ends the edit, and the click is handled
			// after, so the table is no longer editing when the operation is sent.
			int linha = linhaEditada;
			fireEditingStopped();
			clique(linha);
		});
		tabela.getColumnModel().getColumn(coluna).setCellEditor(this);
	}

	private void clique(int linha) {
		// Nothing is sent without an operation, or when the row is outside the table's current
		// rows.
		if (operacao == null || linha < 0 || linha >= tabela.getRowCount()) {
			return;
		}
		// The cast requires the model to be a TabelaModel. The id column is found by the
		// GRID_ITEM_ID name, and if it is absent the id is null.
		Integer colId = ((TabelaModel) tabela.getModel()).getColunas().get(ComponenteSistema.GRID_ITEM_ID.toString());
		Object id = colId == null ? null : tabela.getModel().getValueAt(linha, colId);
		// The last argument is true only when an id was found, and the complement is then the id
		// as text.
		Tela.botaoPressionado(operacao, id == null ? null : id.toString(), id != null);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {
		// The same button is returned for every row, whatever the cell value.
		return botaoRender;
	}

	@Override
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		linhaEditada = row;
		return botaoEditor;
	}

	@Override
	public Object getCellEditorValue() {
		// The button edits no value, so null is returned.
		return null;
	}
}
