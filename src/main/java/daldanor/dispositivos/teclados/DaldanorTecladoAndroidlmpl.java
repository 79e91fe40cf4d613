/*
 * Android terminal keyboard: the model it reports is Teclados.ANDROID, enabling or disabling keys
 * only flips the inherited tecladoHabilitado flag that enviaDados checks, and closing releases
 * nothing.
 */
package daldanor.dispositivos.teclados;

import daldanor.entidades.PdvDispositivo;
import daldanor.entidades.Tecla;
import daldanor.entidades.TecladoAndroid;
import daldanor.entidades.Teclados;

/**
 * The keys of an Android terminal, arriving as key events of the window with Android key codes.
 */
public class DaldanorTecladoAndroidlmpl extends DaldanorTeclado {

	public DaldanorTecladoAndroidlmpl(final PdvDispositivo pdvDispositivo) {
		super(pdvDispositivo);
	}

	@Override
	public void habilitarTeclas() {
		tecladoHabilitado = true;
	}

	@Override
	public void desabilitarTeclas() {
		tecladoHabilitado = false;
	}

	@Override
	public void close() {
	}

	@Override
	public Teclados getModeloTeclado() {
		return Teclados.ANDROID;
	}

	/**
	 * Called twice for each key by decodifica. The first call has valor null and returns
	 * TecladoAndroid.fromInt(tecla). The second call gets that result: both enter constants become
	 * Tecla.ENTRA, ESC becomes Tecla.ESC, and any other key goes through Tecla.fromTexto of its
	 * text.
	 */
	@Override
	protected Object getDecodeTecla(int tecla, Object valor) {
		if (valor != null) {
			if (valor == TecladoAndroid.ENTER55 || valor == TecladoAndroid.ENTER104) {
				return Tecla.ENTRA;
			}
			if (valor == TecladoAndroid.ESC) {
				return Tecla.ESC;
			}
			return Tecla.fromTexto(valor.toString());
		}
		return TecladoAndroid.fromInt(tecla);
	}

	@Override
	public boolean isEntradaPadrao() {
		return true;
	}
}
