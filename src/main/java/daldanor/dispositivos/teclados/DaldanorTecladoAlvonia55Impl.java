/*
 * Adapts a keyboard whose codes decode through the TecladoAlvonia55 table: shifted codes are
 * offset before reaching the parent, and decoded values are mapped to Tecla entries. It has no
 * display, close does nothing, and enabling or disabling only sets the inherited flag.
 */
package daldanor.dispositivos.teclados;

import daldanor.dispositivos.Display;
import daldanor.entidades.PdvDispositivo;
import daldanor.entidades.Tecla;
import daldanor.entidades.TecladoAlvonia55;
import daldanor.entidades.Teclados;

public class DaldanorTecladoAlvonia55Impl extends DaldanorTeclado {

	public DaldanorTecladoAlvonia55Impl(
			final PdvDispositivo pdvDispositivo) {
		super(pdvDispositivo);
	}

	@Override
	public void enviaDados(int keyCode, boolean shift) {
		// A shifted key moves into a separate range, e.g. code 30 with shift reaches the parent as
		// 230.
		if (shift) {
			keyCode += 200;
		}
		super.enviaDados(keyCode, shift);
	}

	@Override
	public void close() {
	}

	@Override
	public void habilitarTeclas() {
		this.tecladoHabilitado = true;
	}

	@Override
	public void desabilitarTeclas() {
		this.tecladoHabilitado = false;
	}

	@Override
	public Display getDisplay() {
		return null;
	}

	@Override
	public Teclados getModeloTeclado() {
		return Teclados.ALVONIA55;
	}

	@Override
	protected Object getDecodeTecla(int tecla, Object valor) {
		// A null value means the code is still undecoded, so its TecladoAlvonia55 entry is
		// returned. Otherwise a Tecla is resolved from the value's description, then from the
		// toString and then the description of the code's own entry.
		if (valor != null) {
			Tecla teclaRetorno = null;

			if (valor != TecladoAlvonia55.NP_ANULA
					&& valor != TecladoAlvonia55.NP_ENTRA) {
				// The value is cast to TecladoAlvonia55, so any other non-null type throws
				// ClassCastException.
				teclaRetorno = Tecla.fromDescricao(((TecladoAlvonia55) valor).getDescricao());

				if (teclaRetorno == null) {
					teclaRetorno = Tecla.fromTexto(TecladoAlvonia55.fromInt(tecla).toString());
				}
				if (teclaRetorno == null) {
					teclaRetorno = Tecla.fromTexto(TecladoAlvonia55.fromInt(tecla).getDescricao());
				}
			}

			if (valor == TecladoAlvonia55.NP_ENTRA) {
				teclaRetorno = Tecla.ENTRA;
			}

			if (valor == TecladoAlvonia55.NP_ANULA) {
				teclaRetorno = Tecla.ESC;
			}

			return teclaRetorno;
		}

		return TecladoAlvonia55.fromInt(tecla);
	}

	@Override
	public boolean isEntradaPadrao() {
		return true;
	}

}
