/*
 * Renders grid cells and headers with the font, colours and alignment from the json. For data
 * rows, the value in the model's GRID_ITEM_STATUS column chooses the look: struck-through red,
 * green, or italic. Double values are shown as currency. The selection background comes from the
 * table's "linha" object instead of the look and feel.
 */
package daldanor.tela.swing.customizados;

import daldanor.common.utils.Utl;
import daldanor.entidades.TipoStatus;
import daldanor.tela.ComponenteSistema;
import daldanor.tela.propriedades.TipoPropriedades;
import daldanor.tela.swing.componentes.TipoAlinhamento;
import daldanor.tela.swing.helper.SwingEstiloHelper;
import daldanor.tela.swing.util.SwingUtil;
import daldanor.util.PdvJsonUtil;

import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.font.TextAttribute;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableModel;

/**
 * Célula (ou cabeçalho) de grid com o estilo do json. Nas linhas de dado, a coluna interna
 * GRID_ITEM_STATUS decide a aparência: item cancelado sai riscado e vermelho, item em promoção ou
 * oferta em verde, e as linhas de desconto/acréscimo (status que não é lista) em itálico.
 */
public class TabelaCellRenderer extends DefaultTableCellRenderer {

	private static final long serialVersionUID = 1L;
	/**
	 * Fixed colour for cancelled items: pure red 192, no green or blue.
	 */
	private static final Color COR_CANCELADO = new Color(0xC0, 0x00, 0x00);
	/**
	 * Fixed colour for promotion and offer items: pure green 128.
	 */
	private static final Color COR_PROMOCAO = new Color(0x00, 0x80, 0x00);

	private Font fonte;
	private Color corFonte;
	private Color corFundo;
	private Color corFundoSelecao;
	/**
	 * Stays LEFT unless the cell json gives an alignment that fromString recognises.
	 */
	private int alinhamento = LEFT;

	public TabelaCellRenderer(JsonObject propriedadesCelula, JsonObject propriedadesTabela) {
		fonte = SwingEstiloHelper.jsonToFont(propriedadesCelula);
		JsonObject propFonte = PdvJsonUtil.getJsonObject(propriedadesCelula, TipoPropriedades.FONTE);
		corFonte = SwingUtil.getColor(propFonte);
		corFundo = SwingUtil.getColorBackground(propriedadesCelula);
		JsonObject propLinha = PdvJsonUtil.getJsonObject(propriedadesTabela, TipoPropriedades.LINHA);
		// The selection background is read from the table's "linha" object, not from the cell's
		// own properties.
		corFundoSelecao = SwingUtil.getColorBackground(propLinha);
		TipoAlinhamento a = TipoAlinhamento.fromString(PdvJsonUtil.getJsonString(propriedadesCelula, TipoPropriedades.ALINHAMENTO));
		if (a != null) {
			alinhamento = a.getCodigo();
		}
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {
		// valor em número (a coluna VALOR_TOTAL_PRODUTO do TabelaModel) sai formatado como moeda
		if (value instanceof Double) value = Utl.formataMoeda((Double) value);
		// hasFocus is passed as false, so the default focus look is never used; the border is
		// replaced right after anyway.
		JLabel label = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, false, row, column);
		label.setHorizontalAlignment(alinhamento);
		label.setBorder(new EmptyBorder(0, 4, 0, 4));
		Font f = fonte;
		// Text is black when the cell json gives no font colour.
		Color cor = corFonte != null ? corFonte : Color.BLACK;

		// A negative row means no data row, as when drawing a header, so the status look is
		// skipped.
		if (row >= 0) {
			Object status = valorStatus(table, row);
			if (status instanceof Collection) {
				Collection<?> lista = (Collection<?>) status;
				// Cancelled takes precedence: an item both cancelled and on promotion is drawn
				// struck through and red.
				if (lista.contains(TipoStatus.ITEM_CANCELADO)) {
					// Font has no style flag for strikethrough, so the existing attributes are
					// copied and STRIKETHROUGH is added.
					Map<TextAttribute, Object> atributos = new HashMap<>(f.getAttributes());
					atributos.put(TextAttribute.STRIKETHROUGH, TextAttribute.STRIKETHROUGH_ON);
					f = f.deriveFont(atributos);
					cor = COR_CANCELADO;
				} else if (lista.contains(TipoStatus.ITEM_PROMOCAO_OFERTA)) {
					cor = COR_PROMOCAO;
				}
			} else if (status != null) {
				f = f.deriveFont(Font.ITALIC);
			}
			// The selection background is used only when one is configured; otherwise a selected
			// row looks the same as an unselected one.
			if (isSelected && corFundoSelecao != null) {
				label.setOpaque(true);
				label.setBackground(corFundoSelecao);
			} else {
				// The label is opaque only when a background colour exists, so a null colour lets
				// the table's own background show through.
				label.setOpaque(corFundo != null);
				label.setBackground(corFundo);
			}
		} else {
			label.setOpaque(corFundo != null);
			label.setBackground(corFundo);
		}
		label.setFont(f);
		label.setForeground(cor);
		return label;
	}

	private Object valorStatus(JTable table, int row) {
		TableModel model = table.getModel();
		if (model instanceof TabelaModel) {
			Integer col = ((TabelaModel) model).getColunas().get(ComponenteSistema.GRID_ITEM_STATUS.toString());
			// The bounds check uses the view row against the model's row count before converting
			// it; conversion maps the view row to the model row when the table is sorted or
			// filtered.
			if (col != null && row < model.getRowCount()) {
				return model.getValueAt(table.convertRowIndexToModel(row), col);
			}
		}
		return null;
	}
}
