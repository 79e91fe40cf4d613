package daldanor.dispositivos.teclados;

import daldanor.entidades.PdvDispositivo;
import daldanor.entidades.Teclados;

public class DaldanorTecladoFourth44DinImpl extends DaldanorTecladoFourthSmakDin {

	public DaldanorTecladoFourth44DinImpl(final PdvDispositivo pdvDispositivo) {
		super(pdvDispositivo);
		// The column count is set after the superclass constructor has already initialized the
		// keyboard and started its jobs.
		display.setQtdeColunas(40);
		// This runs the init sequence a second time, after the constructor in
		// DaldanorTecladoFourthSmakDin has already run it once.
		inicializaTeclado();
	}

	@Override
	public Teclados getModeloTeclado() {
		return Teclados.FOURTH44_DIN;
	}

}
