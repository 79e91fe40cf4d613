/*
 * Builds a panel whose children are placed by absolute position, and registers its client status
 * from the json before the visual panel is created.
 */
package daldanor.tela.swing.componentes;

import daldanor.tela.Componente;
import daldanor.tela.Painel;
import daldanor.tela.propriedades.TipoPropriedades;
import daldanor.tela.swing.customizados.componentes.DaldanorPainel;
import daldanor.util.PdvJsonUtil;

import com.google.gson.JsonObject;

import javax.swing.JLayeredPane;

/**
 * Painel com posicionamento absoluto dos filhos (dimensões do json relativas ao painel).
 */
public class SwingPainel extends Painel {

	private DaldanorPainel painel;

	public SwingPainel(Componente pai, String json) {
		super(pai, json);
		JsonObject propriedades = SwingTela.propriedades(json);
		// The escape flag and the client status are read before registraStatusCliente runs, so
		// that call sees the values from the json.
		retornaComEsc = PdvJsonUtil.getJsonBooleanString(propriedades, TipoPropriedades.RETORNA_COM_ESC);
		statusCliente = PdvJsonUtil.getJsonString(propriedades, TipoPropriedades.STATUS_CLIENTE);
		registraStatusCliente();

		painel = new DaldanorPainel(propriedades);
		// With a null layout, no layout manager moves the children; each child keeps the bounds it
		// sets for itself.
		painel.setLayout(null);
		painel.defineImagemFundo();
		adicionaNoPai();
	}

	@Override
	public JLayeredPane getComponenteVisual() {
		return painel;
	}
}
