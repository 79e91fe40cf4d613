/*
 * Input field of the layout: the constructor chooses a plain or spinner editor from the
 * properties, and the methods forward to it. Each echoed key first gives the editor focus and then
 * passes the key to it.
 */
package daldanor.tela.swing.componentes;

import daldanor.entidades.Tecla;
import daldanor.tela.Componente;
import daldanor.tela.EntradaDado;
import daldanor.tela.propriedades.TipoPropriedades;
import daldanor.tela.swing.customizados.componentes.DaldanorEditText;
import daldanor.tela.swing.customizados.componentes.DaldanorEditTextSpinner;
import daldanor.util.PdvJsonUtil;

import com.google.gson.JsonObject;

/**
 * Campo de entrada do leiaute ("tipo_dado", "titulo", "nome"); com "spinner" ganha os botões
 * - e +.
 */
public class SwingEntradaDado extends EntradaDado {

	private DaldanorEditText edit;

	public SwingEntradaDado(Componente pai, String json) {
		super(pai, json);
		JsonObject propriedades = SwingTela.propriedades(json);
		// A true spinner flag gives the editor with the minus and plus buttons; otherwise the
		// plain editor is used.
		edit = PdvJsonUtil.getJsonBooleanString(propriedades, TipoPropriedades.SPINNER)
				? new DaldanorEditTextSpinner(propriedades)
				: new DaldanorEditText(propriedades);
		// Called only after edit is assigned; getComponenteVisual returns edit.
		adicionaNoPai();
	}

	@Override
	public void echoTecla(Tecla tecla) {
		// Focus comes first, so the key is handled by this editor.
		edit.setFocus();
		edit.echoTecla(tecla);
	}

	@Override
	public void setValor(String valor) {
		edit.setTexto(valor);
	}

	public String getValor() {
		return edit.getTexto();
	}

	@Override
	public DaldanorEditText getComponenteVisual() {
		return edit;
	}
}
