/*
 * Builds a JTable shown through a DaldanorScrollPane inside a styled DaldanorPainel, all held by a
 * BorderLayout panel exposed through getCorpoComponente. Construction runs in a fixed order: outer
 * panel, then grid panel and scroll pane (which also load the configured column list), then
 * columns, header and row styling. criaColunas depends on listaColunas already being loaded. The
 * model holds two hidden internal columns (status and item id), then one column per configured
 * entry, then a trailing cancel column that is hidden unless cancel buttons are enabled. Optional
 * up and down buttons push arrow keys into the PDV input queue, and echoTecla turns those keys
 * into half-row scroll steps.
 */
package daldanor.tela.swing.customizados.componentes;

import daldanor.common.serializer.DaldanorGson;
import daldanor.entidades.DispositivoEntrada;
import daldanor.entidades.Operacao;
import daldanor.entidades.Tecla;
import daldanor.pdv.EntradaDado;
import daldanor.pdv.PdvDaldanor;
import daldanor.tela.ComponenteSistema;
import daldanor.tela.propriedades.PropriedadeComponenteDefault;
import daldanor.tela.propriedades.TipoPropriedades;
import daldanor.tela.swing.customizados.TabelaCellBotao;
import daldanor.tela.swing.customizados.TabelaCellRenderer;
import daldanor.tela.swing.customizados.TabelaModel;
import daldanor.tela.swing.helper.SwingEstiloHelper;
import daldanor.tela.swing.util.SwingUtil;
import daldanor.util.PdvJsonUtil;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.RenderingHints;
import java.awt.event.ActionListener;
import java.awt.geom.RoundRectangle2D;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

public class DaldanorTable extends JTable {

	private static final long serialVersionUID = -1905081765240266245L;

	private JsonObject propriedades;
	private DaldanorScrollPane scroll;
	private DaldanorPainel corpoGrid;
	private JPanel corpoComponente;
	/**
	 * Number of hidden leading columns, which is 2 once criaColunas has run. Configured column i
	 * sits at index i plus this count.
	 */
	private int qtdeColunasInterna;
	private boolean exibeBotaoCancelaItem;
	private Operacao operacaoCancelamento;
	private TabelaModel model;
	private JsonArray listaColunas;

	public DaldanorTable(final JsonObject propriedades) {
		this.propriedades = propriedades;
		criaComponente();
	}

	/**
	 * operacaoCancelamento is later handed to the cancel column's button renderer.
	 */
	public DaldanorTable(final JsonObject propriedades, boolean adiconaColunaStatus, final Operacao operacaoCancelamento) {
		this.propriedades = propriedades;
		this.operacaoCancelamento = operacaoCancelamento;
		criaComponente();
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		// Only the last column, the cancel column, accepts editing; every other cell is read-only.
		return column == getColumnCount() - 1;
	}

	/**
	 * The order matters: the grid step loads listaColunas, which the column step iterates, and
	 * columns must exist before header and row styling are applied.
	 */
	private void criaComponente() {
		criaCorpoComponete();
		criaCorpoGrid();
		criaColunas();
		criaCabecalho();
		aplicaLinhaGrid();
	}

	/**
	 * Selects exactly one row and scrolls until its first cell is visible.
	 */
	public void movePosicao(final int selectedRowIndex) {
		setRowSelectionInterval(selectedRowIndex, selectedRowIndex);
		scrollRectToVisible(getCellRect(selectedRowIndex, 0, true));
		repaint();
	}

	public void moveUltimaPosicao() {
		// Scrolling happens through the viewport, so the scroll pane's mirrored position is
		// resynced afterwards for the first-item and last-item checks.
		scrollRectToVisible(getCellRect(getQuantidadeLinhas() - 1, 0, true));
		scroll.atualizaPosicaoVertical();
	}

	private void criaCorpoComponete() {
		this.corpoComponente = new JPanel(new BorderLayout(0, 0));
		this.corpoComponente.setBackground(null);
		SwingEstiloHelper.aplicaDimensoes(this.corpoComponente, this.propriedades);
	}

	private void criaCorpoGrid() {
		this.corpoGrid = new DaldanorPainel(this.propriedades);
		this.corpoGrid.setLayout(new BorderLayout(0, 0));
		// The table is the scroll pane's view and shares this table's property object.
		this.scroll = new DaldanorScrollPane(this, this.propriedades);

		this.listaColunas = PdvJsonUtil.getJsonArray(this.propriedades, TipoPropriedades.COLUNAS);

		// Only when columns are configured does the scroll pane take its background from the last
		// column's header style, and only then is the vertical bar policy set from EXIBE_ROLAGEM.
		if (listaColunas.size() > 0) {
			JsonObject coluna = listaColunas.get(listaColunas.size() - 1).getAsJsonObject();
			JsonObject cabecalho = PdvJsonUtil.getJsonObject(coluna, TipoPropriedades.CABECALHO);
			SwingEstiloHelper.aplicaFundo(this.scroll, cabecalho);

			boolean exibeRolagem = PdvJsonUtil.getJsonBooleanString(this.propriedades, TipoPropriedades.EXIBE_ROLAGEM);
			this.scroll.setVerticalScrollBarPolicy(exibeRolagem ? JScrollPane.VERTICAL_SCROLLBAR_ALWAYS : JScrollPane.VERTICAL_SCROLLBAR_NEVER);
		}

		// The scroll pane is inset by the border width on the top and left, and shrunk by the
		// combined border and shadow size.
		this.scroll.setBounds(this.corpoGrid.getLarguraBorda(), this.corpoGrid.getLarguraBorda(),
		        this.corpoGrid.getWidth() - this.corpoGrid.getTamanhoTotalBordaSombra(),
		        this.corpoGrid.getHeight() - this.corpoGrid.getTamanhoTotalBordaSombra());
		this.corpoGrid.add(this.scroll);
		this.corpoComponente.add(this.corpoGrid);

		boolean exibeBotoesRolagem = PdvJsonUtil.getJsonBooleanString(this.propriedades, TipoPropriedades.EXIBE_NAVEGACAO);

		if (exibeBotoesRolagem) {
			criaBotoesRolagem();
		}
	}

	private void criaBotoesRolagem() {
		JsonObject propBarraRolagem = PdvJsonUtil.getJsonObject(this.propriedades, TipoPropriedades.ROLAGEM_NAVEGACAO);
		// Two stacked rows with a vertical gap of half the grid panel's height at this point.
		DaldanorPainel jPanel = new DaldanorPainel(propBarraRolagem, new GridLayout(2, 1, 0, this.corpoGrid.getHeight() / 2));
		// 70 pixels wide; the height of 0 is left to BorderLayout, which stretches the EAST
		// component to the panel's height.
		jPanel.setPreferredSize(new Dimension(70, 0));
		jPanel.setBorder(new EmptyBorder(0, 0, 0, 0));

		final JsonObject botoes = PdvJsonUtil.getJsonObject(propBarraRolagem, TipoPropriedades.ESTILO_BOTAO);

		// The buttons do not scroll directly. They queue an arrow key as keyboard input, so they
		// take the same path as a real key press.
		JButton botao = criaBotao(botoes, "\u25B2", e -> insereDado(Tecla.UPARROW));
		jPanel.add(botao);

		botao = criaBotao(botoes, "\u25BC", e -> insereDado(Tecla.DOWNARROW));
		jPanel.add(botao);

		// Replaces the empty border set earlier with a bottom inset of the shadow size minus 2.
		jPanel.setBorder(new EmptyBorder(0, 0, this.corpoGrid.getTamanhoSombra() - 2, 0));

		this.corpoComponente.add(jPanel, BorderLayout.EAST);
	}

	private void insereDado(final Tecla tecla) {
		final EntradaDado.Dado dado = new EntradaDado.Dado();
		dado.dispositivo = DispositivoEntrada.TECLADO;
		dado.operacao = Operacao.TECLA;
		dado.valor = tecla;
		PdvDaldanor.get().getEntradaDado().insereDado(dado);
	}

	public JButton criaBotao(final JsonObject botoes, final String texto, final ActionListener actionListener) {
		final DaldanorButton botao = new DaldanorButton(botoes);
		botao.setText(texto);

		final Font font = botao.getFont();
		// Keeps the button's font face and style, but makes it 20 points larger.
		botao.setFont(new Font(font.getFontName(), font.getStyle(), font.getSize() + 20));
		botao.addActionListener(actionListener);

		return botao;
	};

	public void aplicaLinhaGrid() {
		final JsonObject propLinha = PdvJsonUtil.getJsonObject(this.propriedades, TipoPropriedades.LINHA);

		// The row height here is also the step size that echoTecla passes to the scroll pane.
		setRowHeight(PdvJsonUtil.getJsonInt(propLinha, TipoPropriedades.ALTURA));
		setShowHorizontalLines(PdvJsonUtil.getJsonBooleanString(propLinha, TipoPropriedades.HORIZONTAL));
		setShowVerticalLines(PdvJsonUtil.getJsonBooleanString(propLinha, TipoPropriedades.VERTICAL));
		setGridColor(SwingUtil.getColorBackground(propLinha));

		SwingEstiloHelper.aplicaFonte(this, propLinha);
	}

	public void echoTecla(Tecla tecla) {
		// With no rows nothing scrolls, and keys other than up and down are ignored.
		if (getQuantidadeLinhas() > 0) {
			int alturaItem = this.getRowHeight();
			if (tecla == Tecla.UPARROW) {
				this.scroll.navegaParaCima(alturaItem);
			} else if (tecla == Tecla.DOWNARROW) {
				this.scroll.navegaParaBaixo(alturaItem);
			}
		}
	}

	public void criaCabecalho() {
		int altura = PdvJsonUtil.getJsonInt(this.propriedades, TipoPropriedades.ALTURA_CABECALHO);
		// A height of 0 leaves the header at its default preferred height.
		if (altura != 0) {
			getTableHeader().setPreferredSize(new Dimension(0, altura));
		}
		getTableHeader().setBorder(new EmptyBorder(0, 0, 0, 0));
	}

	public void criaColunas() {
		this.exibeBotaoCancelaItem = PdvJsonUtil.getJsonBooleanString(this.propriedades, TipoPropriedades.EXIBE_BOTAO_CANCELAMENTO);
		this.model = new TabelaModel();
		model.setComponenteSistema(new ArrayList<>());

		// The internal columns come first, so status is at index 0 and item id at index 1.
		criaColunaInterna(ComponenteSistema.GRID_ITEM_STATUS.toString(), model);
		criaColunaInterna(ComponenteSistema.GRID_ITEM_ID.toString(), model);

		for (int i = 0; i < this.listaColunas.size(); i++) {
			JsonObject proprieadesColuna = this.listaColunas.get(i).getAsJsonObject();
			String nomeColuna = PdvJsonUtil.getJsonString(proprieadesColuna, TipoPropriedades.TITULO);
			String componenteSistema = PdvJsonUtil.getJsonString(proprieadesColuna, TipoPropriedades.SISTEMA);

			model.adicionaColuna(nomeColuna, componenteSistema);
			model.adicionaListaComponenteSistema(PdvJsonUtil.getJsonString(proprieadesColuna, TipoPropriedades.SISTEMA));
			setModel(model);
		}

		// The cancel column is added last, at index 2 plus the number of configured columns.
		insereColunaCancelamento();

		aplicaEstiloCabecalho(listaColunas);
		aplicaEstiloCelula(listaColunas);
		getTableHeader().setReorderingAllowed(false);
	}

	private void insereColunaCancelamento() {
		model.addColumn("");
		setModel(model);

		if (this.exibeBotaoCancelaItem) {
			this.model.setExibeColunaCancelameto(exibeBotaoCancelaItem);
		} else {
			// Without cancel buttons, the column stays in the model but is shrunk to zero width.
			this.someColunaStatusInterno(this.getColumnCount() - 1);
		}
	}

	private void criaColunaInterna(final String nomeTemp, final TabelaModel model) {
		model.adicionaColuna(nomeTemp, nomeTemp.toLowerCase());
		setModel(model);
		this.qtdeColunasInterna++;
		model.setQtdeColunasInterna(this.qtdeColunasInterna);
	}

	/**
	 * Setting all four widths to zero removes the column from view while its values remain
	 * readable through getValueAt.
	 */
	private void someColunaStatusInterno(final int index) {
		// The minimum is set to 0 before the maximum, since the maximum is never set below the
		// current minimum.
		getColumnModel().getColumn(index).setMinWidth(0);
		getColumnModel().getColumn(index).setMaxWidth(0);
		getColumnModel().getColumn(index).setWidth(0);
		getColumnModel().getColumn(index).setPreferredWidth(0);
	}

	private void aplicaEstiloCabecalho(final JsonArray listaColunas) {
		// Hides the status and item id columns.
		for (int i = 0; i < this.qtdeColunasInterna; i++) {
			this.someColunaStatusInterno(i);
		}

		JsonObject propDefault = PropriedadeComponenteDefault.getInstance().getDaldanorTabelaCabecalho();
		JsonObject cabecalhoLista = PdvJsonUtil.getJsonObject(this.propriedades, TipoPropriedades.CABECALHO);

		for (int i = 0; i < listaColunas.size(); i++) {
			JsonObject coluna = listaColunas.get(i).getAsJsonObject();
			JsonObject colunaCabecalho = PdvJsonUtil.getJsonObject(coluna, TipoPropriedades.CABECALHO);
			// Header style for each column is built from the defaults, the table-wide header and
			// the column's own header.
			JsonObject jsonMerge = DaldanorGson.jsonMerge(propDefault, cabecalhoLista, colunaCabecalho);
			TableColumn colunaTabela = getColumnModel().getColumn(i + this.qtdeColunasInterna);
			colunaTabela.setHeaderRenderer(new TabelaCellRenderer(jsonMerge, this.propriedades));
			colunaTabela.setResizable(false);

			String largura = PdvJsonUtil.getJsonString(jsonMerge, TipoPropriedades.LARGURA);

			// "*" or an empty width leaves sizing to the table; "0" does the same. Any other value
			// must parse as an integer, and it becomes both the maximum and the preferred width.
			if (!largura.equals("*") && !largura.isEmpty()) {
				int larguraValor = Integer.parseInt(largura);

				if (larguraValor != 0) {
					colunaTabela.setMaxWidth(larguraValor);
					colunaTabela.setPreferredWidth(larguraValor);
				}
			}
		}

		if (exibeBotaoCancelaItem) {
			int totalColunas = this.getColumnCount() - 1;

			TableColumn colunaCancelamento = getColumnModel().getColumn(totalColunas);
			colunaCancelamento.setHeaderRenderer(new TabelaCellRenderer(DaldanorGson.jsonMerge(propDefault, cabecalhoLista), this.propriedades));

			// The cancel column is pinned to exactly 50 pixels by setting all four width bounds.
			colunaCancelamento.setMaxWidth(50);
			colunaCancelamento.setMinWidth(50);
			colunaCancelamento.setWidth(50);
			colunaCancelamento.setPreferredWidth(50);
		}
	}

	private void aplicaEstiloCelula(final JsonArray listaColunas) {
		final JsonObject propInfoComponente = PdvJsonUtil.getJsonObject(this.propriedades, TipoPropriedades.INFORMACAO);

		for (int i = 0; i < listaColunas.size(); i++) {

			JsonObject coluna = listaColunas.get(i).getAsJsonObject();
			JsonObject propInfoComponenteColuna = PdvJsonUtil.getJsonObject(coluna, TipoPropriedades.INFORMACAO);
			// Cell style is built from the table-wide INFORMACAO object and the column's own.
			JsonObject jsonMergeInfo = DaldanorGson.jsonMerge(propInfoComponente, propInfoComponenteColuna);

			TableColumn colunaTabela = getColumnModel().getColumn(i + this.qtdeColunasInterna);

			colunaTabela.setCellRenderer(new TabelaCellRenderer(jsonMergeInfo, this.propriedades));
			colunaTabela.setResizable(false);
		}

		if (exibeBotaoCancelaItem) {
			int totalColunas = this.getColumnCount() - 1;
			TableColumn colunaCancelamento = getColumnModel().getColumn(totalColunas);
			// Cancel cells are drawn by TabelaCellBotao, which receives this table, the column
			// index and the cancel operation.
			colunaCancelamento.setCellRenderer(new TabelaCellBotao(this, this.propriedades, this.getColumnCount() - 1, operacaoCancelamento));
		}
	}

	public void limpaLinhas() {
		int rows = getDefaulTableModel().getRowCount();

		// Removes from the last row to the first, so rows not yet removed keep their indexes. With
		// 3 rows, it removes 2, then 1, then 0.
		for (int i = rows - 1; i >= 0; i--) {
			getDefaulTableModel().removeRow(i);
		}
	}

	public void movePosicaoItemCancelado(final Long vendaItemId) {
		for (int row = 0; row < this.getQuantidadeLinhas(); row++) {
			// The id column index is looked up by name in the model's column map. The loop stops
			// at the first row whose id equals vendaItemId; if none matches, selection and scroll
			// are left unchanged.
			final Object idInterno = this.getValueAt(row, model.getColunas().get(ComponenteSistema.GRID_ITEM_ID.toString()));
			if (idInterno.equals(vendaItemId)) {
				this.movePosicao(row);
				break;
			}
		}
	}

	public int getQuantidadeLinhas() {
		return getModel().getRowCount();
	}

	public DefaultTableModel getDefaulTableModel() {
		return (DefaultTableModel) getModel();
	}

	@Override
	protected void paintComponent(final Graphics g) {
		int width = getWidth();
		int height = getHeight();
		Graphics2D graphics = (Graphics2D) g;
		graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		// Rounded outline whose width is reduced by the shadow size and whose height is reduced by
		// the corner radius. It is drawn before the table's own painting.
		RoundRectangle2D.Float rr = new RoundRectangle2D.Float(0, 0, width - this.corpoGrid.getTamanhoSombra(), height - this.corpoGrid.getArredondamento(),
		        this.corpoGrid.getArredondamento(), this.corpoGrid.getArredondamento());

		if (this.corpoGrid.getLarguraBorda() > 0) {
			graphics.setStroke(new BasicStroke(this.corpoGrid.getLarguraBorda()));
			graphics.draw(rr);
			// Restores the default stroke so the table's own painting is not drawn with the border
			// width.
			graphics.setStroke(new BasicStroke());
		}

		super.paintComponent(graphics);
	}

	public JPanel getCorpoComponente() {
		return this.corpoComponente;
	}

	public DaldanorScrollPane getScroll() {
		return scroll;
	}

	/**
	 * Applies the same enabled state to the scroll pane, its bars, the grid panel, this table and
	 * the viewport's view.
	 */
	public void setHabilitado(boolean valor) {
		this.scroll.setEnabled(valor);
		this.corpoGrid.setEnabled(valor);
		this.setEnabled(valor);
		this.scroll.getVerticalScrollBar().setEnabled(valor);
		this.scroll.getHorizontalScrollBar().setEnabled(valor);
		this.scroll.getVerticalScrollBar().setEnabled(valor);
		this.scroll.getViewport().getView().setEnabled(valor);
	}
}
