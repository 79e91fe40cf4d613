package daldanor.common.persistance;

/**
 * The database a DAO works on: the master data (cadastro), the day's movement, or only the
 * server's.
 */
public enum DbType {
	/**
	 * getDao uses CADASTRO and getDaoMov MOVIMENTO; Dao has no shortcut for APENAS_SERVIDOR.
	 */
	CADASTRO, MOVIMENTO, APENAS_SERVIDOR
}
