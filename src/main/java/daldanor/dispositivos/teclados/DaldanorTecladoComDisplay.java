package daldanor.dispositivos.teclados;

import daldanor.common.log.DaldanorLogger;
import daldanor.common.utils.StringUtil;
import daldanor.dispositivos.Display;
import daldanor.entidades.PdvDispositivo;
import daldanor.job.Jobs;

/**
 * A keyboard with a two-line display of its own, kept equal to the till's Display: line 1 is the
 * prompt with its data, line 2 the complement.
 */
public abstract class DaldanorTecladoComDisplay extends DaldanorTeclado {

	protected Display display = new Display();

	public DaldanorTecladoComDisplay(PdvDispositivo pdvDispositivo) {
		super(pdvDispositivo);
		display.setDisplayTeclado(true);
	}

	protected abstract void posicionaCursor(int linha, int coluna);

	protected abstract void limpaDisplay();

	protected abstract void escreveDisplay(int linha, int coluna, String texto);

	@Override
	public Display getDisplay() {
		return display;
	}

	/** Every 100 ms, writes the lines of the display that changed. */
	protected void iniciaJobDisplay() {
		// The constructor does not register this job, so a subclass has to call it.
		Jobs.registerCyclicMillis(100, this::atualizaDisplay);
	}

	void atualizaDisplay() {
		try {
			if (display.isLinha1Alterada()) {
				// The flag is cleared before writing. A change made during the write sets it again
				// and is written on the next tick instead of being lost.
				display.setLinha1Alterada(false);
				escreveDisplay(1, 0, ajusta(display.getDisplay()));
			}
			if (display.isLinha2Alterada()) {
				display.setLinha2Alterada(false);
				escreveDisplay(2, 0, ajusta(display.getComplemento()));
			}
		} catch (Exception e) {
			DaldanorLogger.error(e);
		}
	}

	private String ajusta(String texto) {
		int colunas = display.getQtdeColunas();
		texto = texto == null ? "" : texto;
		// With no column count, the text is neither padded nor cut.
		if (colunas <= 0) {
			return texto;
		}
		// With 20 columns, a 25-character text keeps its first 20 characters, and "TOTAL" is
		// filled with spaces up to 20.
		return texto.length() > colunas ? texto.substring(0, colunas) : StringUtil.rpad(texto, ' ', colunas);
	}
}
