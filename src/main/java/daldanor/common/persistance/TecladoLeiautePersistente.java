package daldanor.common.persistance;

/**
 * A key of a keyboard layout: its persisted code, label, key code and, for keys sending several
 * codes, the code sequence.
 */
public interface TecladoLeiautePersistente {

	int getCodigo();

	String getDescricao();

	int getKeyCode();

	/**
	 * Used instead of getKeyCode for keys that send several codes in sequence.
	 */
	int[] getCodigoArray();
}
