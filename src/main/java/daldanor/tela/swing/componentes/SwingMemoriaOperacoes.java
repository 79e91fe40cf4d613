/*
 * Shows the entered operation lines in a list that cannot take focus, wrapped in a scroll pane;
 * the list and the scroll pane are styled from the json properties. Each new line is added to the
 * shared model and then scrolled into view, so the newest line stays visible. The scroll pane is
 * built before adicionaNoPai runs, and it is what getComponenteVisual returns.
 */
package daldanor.tela.swing.componentes;

import daldanor.tela.Componente;
import daldanor.tela.MemoriaOperacoes;
import daldanor.tela.swing.helper.SwingEstiloHelper;

import com.google.gson.JsonObject;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JScrollPane;

/**
 * Lista das linhas de operação informadas, a última sempre à vista.
 */
public class SwingMemoriaOperacoes extends MemoriaOperacoes {

	private DefaultListModel<String> linhas = new DefaultListModel<>();
	private JList<String> lista;
	private JScrollPane scroll;

	public SwingMemoriaOperacoes(Componente pai, String json) {
		super(pai, json);
		JsonObject propriedades = SwingTela.propriedades(json);
		lista = new JList<>(linhas);
		lista.setFocusable(false);
		SwingEstiloHelper.aplicaFonte(lista, propriedades);
		SwingEstiloHelper.aplicaFundo(lista, propriedades);
		scroll = new JScrollPane(lista);
		SwingEstiloHelper.aplicaDimensoes(scroll, propriedades);
		SwingEstiloHelper.aplicaBorda(scroll, propriedades);
		adicionaNoPai();
	}

	@Override
	public void adicionaLinha(String linha) {
		// A null line is stored as an empty string, so the model never holds null.
		linhas.addElement(linha == null ? "" : linha);
		// size() - 1 is the index of the element just added; after a third line, index 2 is
		// scrolled into view.
		lista.ensureIndexIsVisible(linhas.size() - 1);
	}

	@Override
	public void limpa() {
		linhas.clear();
	}

	public int getQtdeLinhas() {
		return linhas.size();
	}

	@Override
	public JScrollPane getComponenteVisual() {
		return scroll;
	}
}
