/*
 * Drives a keyboard whose display is reached through the LowLevelTecladoSmak singleton, logging
 * each display command, and decodes key codes through the TecladoConvencional table. The
 * constructor loads the library handle, sets 40 columns and clears the display before starting the
 * display job, since every display method uses that handle.
 */
package daldanor.dispositivos.teclados;

import daldanor.common.log.DaldanorLogger;
import daldanor.common.log.TagPdv;
import daldanor.common.utils.Utils;
import daldanor.entidades.PdvDispositivo;
import daldanor.entidades.Tecla;
import daldanor.entidades.TecladoConvencional;
import daldanor.entidades.Teclados;
import daldanor.pdv.LowLevelTecladoSmak;

public class DaldanorTecladoSmakImpl extends DaldanorTecladoComDisplay {

	private LowLevelTecladoSmak lowlevelSmak;

	public DaldanorTecladoSmakImpl(
			final PdvDispositivo pdvDispositivo) {
		super(pdvDispositivo);
		inicializaTeclado();
		iniciaJobDisplay();
	}

	private void inicializaTeclado() {
		lowlevelSmak = LowLevelTecladoSmak.get();

		DaldanorLogger.logDebugger(TagPdv.TECLADO, "Carregou Lib sk_access");

		display.setQtdeColunas(40);

		limpaDisplay();

	}

	@Override
	public Teclados getModeloTeclado() {
		return Teclados.SMAK44;
	}

	@Override
	protected Object getDecodeTecla(int tecla, Object valor) {
		// Decoding follows the conventional keyboard: null returns the raw TecladoConvencional
		// entry, both enter variants map to ENTRA and ESC maps to ESC.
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

	@Override
	protected void posicionaCursor(int linha, int coluna) {
		// Column 0 is sent as 1, e.g. (2, 0) becomes (2, 1); each move then waits 125 ms.
		DaldanorLogger.logDebugger(TagPdv.TECLADO, "Pocisionou Linha: " + linha + " Coluna: " + (coluna == 0 ? 1 : coluna));
		lowlevelSmak.posicionaCusor(linha, coluna == 0 ? 1 : coluna);
		Utils.sleep(125);
	}

	@Override
	protected void limpaDisplay() {
		DaldanorLogger.logDebugger(TagPdv.TECLADO, "limpaDisplay");
		lowlevelSmak.limpaDisplay();
	}

	@Override
	protected void escreveDisplay(int linha, int coluna, String texto) {
		this.posicionaCursor(linha, coluna);
		DaldanorLogger.logDebugger(TagPdv.TECLADO, "Escreve: " + texto);
		lowlevelSmak.escreveDisplay(texto);
	}

	public void close() {
	}

	/**
	 * Enabling and disabling leave the inherited flag untouched.
	 */
	@Override
	public void habilitarTeclas() {
	}

	@Override
	public void desabilitarTeclas() {
	}

}
