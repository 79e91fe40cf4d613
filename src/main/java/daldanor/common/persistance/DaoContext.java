package daldanor.common.persistance;

/**
 * Gives Dao the DaoManager of each database now open. After the databases are re-opened it
 * must answer the new managers, whose DAOs are built again.
 */
public interface DaoContext {

	/**
	 * May return null; Dao then throws ApplicationException naming the database.
	 */
	DaoManager getDaoManager(DbType dbType);
}
