/*
 * Maps standard keyboard codes through the TecladoConvencional table into Tecla values; it has no
 * display, close does nothing, and enabling or disabling only sets the inherited flag.
 */
package daldanor.dispositivos.teclados;

import daldanor.dispositivos.Display;
import daldanor.entidades.PdvDispositivo;
import daldanor.entidades.Tecla;
import daldanor.entidades.TecladoConvencional;
import daldanor.entidades.Teclados;

public class DaldanorTecladoConvencionalImpl extends DaldanorTeclado {

	public DaldanorTecladoConvencionalImpl(
			final PdvDispositivo pdvDispositivo) {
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
	public Display getDisplay() {
		return null;
	}

	@Override
	public void close() {
	}

	@Override
	public Teclados getModeloTeclado() {
		return Teclados.CONVENCIONAL;
	}

	@Override
	protected Object getDecodeTecla(int tecla, Object valor) {

		// A null value means the code is still undecoded, so its TecladoConvencional entry is
		// returned; a decoded value becomes a Tecla, with both enter variants collapsing to ENTRA.
		if (valor != null) {
			Tecla teclaRetorno = null;

			if (valor == TecladoConvencional.ENTER55
					|| valor == TecladoConvencional.ENTER104) {
				teclaRetorno = Tecla.ENTRA;
			} else if (valor == TecladoConvencional.ESC) {
				teclaRetorno = Tecla.ESC;
			} else {
				teclaRetorno = Tecla.fromTexto(TecladoConvencional.fromInt(tecla).toString());
			}

			return teclaRetorno;
		}

		return TecladoConvencional.fromInt(tecla);
	}

	@Override
	public boolean isEntradaPadrao() {
		return true;
	}


}
