/*
 * Base for keyboards driven through the LowLevelIO singleton: subclasses send commands one byte at
 * a time through writePort, and close stops that shared handle.
 */
package daldanor.dispositivos.teclados;

import daldanor.entidades.PdvDispositivo;
import daldanor.pdv.LowLevelIO;

public abstract class DaldanorTecladoDin extends DaldanorTecladoComDisplay {

	protected static final int DATA_PORT = 0X60;
	protected static final int STATUS_PORT = 0X64;

	protected LowLevelIO lvIO = LowLevelIO.get();

	public DaldanorTecladoDin(PdvDispositivo pdvDispositivo) {
		super(pdvDispositivo);
	}

	protected void writePort(int val) {
		// Only the low 8 bits are sent, so 0x1A1 would go out as 0xA1.
		lvIO.writePort((byte) val);
	}

	public void close() {
		lvIO.stop();
	}

	public void habilitarTeclas() {
		this.tecladoHabilitado = true;
	}

	public void desabilitarTeclas() {
		this.tecladoHabilitado = false;
	}

	@Override
	protected Object getDecodeTecla(int tecla, Object valor) {
		return null;
	}

	@Override
	public boolean isEntradaPadrao() {
		return true;
	}

}
