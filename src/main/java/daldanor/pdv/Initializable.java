package daldanor.pdv;

/**
 * Objeto com inicializacao em duas fases: construido primeiro e inicializado depois, quando o que
 * ele usa ja existe.
 */
public interface Initializable {
	/**
	 * Called after construction, once everything it depends on exists.
	 */
	void initialize();
}
