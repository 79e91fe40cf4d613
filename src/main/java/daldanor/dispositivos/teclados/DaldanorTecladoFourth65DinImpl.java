/*
 * Selects the FOURTH65_DIN model with a 40-column display, keeping the inherited port commands and
 * reading job.
 */
package daldanor.dispositivos.teclados;

import daldanor.entidades.PdvDispositivo;
import daldanor.entidades.Teclados;

public class DaldanorTecladoFourth65DinImpl extends DaldanorTecladoFourthSmakDin {

	public DaldanorTecladoFourth65DinImpl(final PdvDispositivo pdvDispositivo) {
		super(pdvDispositivo);
		display.setQtdeColunas(40);
	}

	@Override
	public Teclados getModeloTeclado() {
		return Teclados.FOURTH65_DIN;
	}

}
