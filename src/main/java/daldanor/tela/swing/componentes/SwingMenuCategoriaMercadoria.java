/*
 * Wraps a DaldanorMenuCategoriaMercadoria built from the json properties, hands the level reset on
 * to it, and exposes its main panel as the visual component.
 */
package daldanor.tela.swing.componentes;

import daldanor.tela.Componente;
import daldanor.tela.MenuCategoriaMercadoria;
import daldanor.tela.swing.customizados.componentes.DaldanorMenuCategoriaMercadoria;

import javax.swing.JPanel;

/**
 * Menu de categorias e mercadorias por botões (venda sem código de barras).
 */
public class SwingMenuCategoriaMercadoria extends MenuCategoriaMercadoria {

	private DaldanorMenuCategoriaMercadoria menu;

	public SwingMenuCategoriaMercadoria(Componente pai, String json) {
		super(pai, json);
		menu = new DaldanorMenuCategoriaMercadoria(SwingTela.propriedades(json));
		adicionaNoPai();
	}

	@Override
	public void resetaNivelMenuMercadoria() {
		// The reset is done entirely by the wrapped menu; this class keeps no level state of its
		// own.
		menu.resetaNivelMercadoria();
	}

	@Override
	public JPanel getComponenteVisual() {
		return menu.getPainelPrincipal();
	}
}
