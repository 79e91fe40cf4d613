/*
 * Selects the SMAK44_DIN model, sets a 40-column display and resends the init sequence after the
 * parent constructor has already sent it once.
 */
package daldanor.dispositivos.teclados;

import daldanor.entidades.PdvDispositivo;
import daldanor.entidades.Teclados;

public class DaldanorTecladoSmak44DinImpl extends DaldanorTecladoFourthSmakDin {

	public DaldanorTecladoSmak44DinImpl(final PdvDispositivo pdvDispositivo) {
		super(pdvDispositivo);
		display.setQtdeColunas(40);
		inicializaTeclado();
	}

	@Override
	public Teclados getModeloTeclado() {
		return Teclados.SMAK44_DIN;
	}
}
