/*
 * Builds a panel of buttons from a JSON array, where each button's properties are the shared
 * default button style merged with that item's own entries. Buttons are created from the last
 * array item to the first, with text centered below any icon. The panel is then laid out as a grid
 * with the configured column count and gaps.
 */
package daldanor.tela.swing.customizados.componentes;

import daldanor.common.serializer.DaldanorGson;
import daldanor.tela.Componente;
import daldanor.tela.propriedades.TipoPropriedades;
import daldanor.tela.swing.componentes.SwingBotao;
import daldanor.tela.swing.componentes.SwingPainel;
import daldanor.util.PdvJsonUtil;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.awt.GridLayout;

import javax.swing.SwingConstants;

public class DaldanorPainelBotoeira extends SwingPainel
{
	private int colunas;
	private int espacoVertical;
	private int espacoHorizontal;
	private JsonArray listaItems;
	private JsonObject propBotaoDefault;

	public DaldanorPainelBotoeira(Componente pai, JsonObject propriedades)
	{
		// The superclass receives the properties as JSON text.
		super(pai, propriedades.toString());

		colunas = PdvJsonUtil.getJsonInt(propriedades, TipoPropriedades.COLUNAS);
		espacoHorizontal = PdvJsonUtil.getJsonInt(propriedades, TipoPropriedades.ESPACO_HORIZONTAL);
		espacoVertical = PdvJsonUtil.getJsonInt(propriedades, TipoPropriedades.ESPACO_VERTICAL);
		listaItems = PdvJsonUtil.getJsonArray(propriedades, TipoPropriedades.BOTOES);
		propBotaoDefault = PdvJsonUtil.getJsonObject(propriedades, TipoPropriedades.ESTILO_BOTAO);

		criaBotoes();

		// Zero rows lets GridLayout add rows as needed, e.g. 7 buttons in 3 columns make 3 rows.
		getComponenteVisual().setLayout(new GridLayout(0, colunas, espacoHorizontal, espacoVertical));
	}

	private void criaBotoes()
	{
		for (int i = listaItems.size(); i > 0; i--)
		{
			JsonObject propBotaoMerge = DaldanorGson.jsonMerge(propBotaoDefault, listaItems.get(i - 1).getAsJsonObject());
			SwingBotao b = new SwingBotao(this, propBotaoMerge.toString());
			b.getComponenteVisual().setVerticalTextPosition(SwingConstants.BOTTOM);
			b.getComponenteVisual().setHorizontalTextPosition(SwingConstants.CENTER);
		}
	}
}
