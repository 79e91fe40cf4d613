/*
 * Builds a Swing checkbox for a sale-context option from the layout JSON. It applies size,
 * background and font from the same properties and reports each click through pressionado. The
 * controller can set the checked state with setValor.
 */
package daldanor.tela.swing.componentes;

import daldanor.tela.BotaoCheck;
import daldanor.tela.Componente;
import daldanor.tela.propriedades.TipoPropriedades;
import daldanor.tela.swing.helper.SwingEstiloHelper;
import daldanor.util.PdvJsonUtil;

import com.google.gson.JsonObject;

import javax.swing.JCheckBox;

/**
 * Caixa de marcar de uma opção de contexto da venda ("sistema" OP_UTILIZA_CPF_NOTA ou
 * OP_IMPRIME_CUPOM).
 */
public class SwingBotaoCheck extends BotaoCheck {

	private JCheckBox check;

	public SwingBotaoCheck(Componente pai, String json) {
		super(pai, json);
		JsonObject propriedades = SwingTela.propriedades(json);
		check = new JCheckBox(PdvJsonUtil.getJsonString(propriedades, TipoPropriedades.TEXTO, ""));
		// A non-focusable box cannot hold keyboard focus, so clicking it leaves focus where it
		// was.
		check.setFocusable(false);
		SwingEstiloHelper.aplicaDimensoes(check, propriedades);
		SwingEstiloHelper.aplicaFundo(check, propriedades);
		SwingEstiloHelper.aplicaFonte(check, propriedades);
		// The new state is read after the click has toggled it. setValor uses setSelected, which
		// does not fire ActionListeners, so a value set from code is not reported back through
		// pressionado.
		check.addActionListener(e -> pressionado(check.isSelected()));
		adicionaNoPai();
	}

	@Override
	public void setValor(boolean valor) {
		check.setSelected(valor);
	}

	@Override
	public JCheckBox getComponenteVisual() {
		return check;
	}
}
