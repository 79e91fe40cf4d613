package daldanor.common.persistance;

import daldanor.common.exceptions.ApplicationException;

/**
 * Entry point to the DAOs: getDao gives the DAO of the master data (cadastro) database,
 * getDaoMov that of the movement database, each built once per open database by its
 * DaoManager. init must run first.
 */
public final class Dao {

	/**
	 * PDV until init says otherwise.
	 */
	private static AppType appType = AppType.PDV;
	/**
	 * Zero until init runs.
	 */
	private static long keyPreffix;
	private static DaoContext context;

	private Dao() {
	}

	/**
	 * @param keyPreffix added to the sequence of each table to make the local keys
	 * @param context    answers the DaoManager of each database
	 */
	public static void init(AppType appType, long keyPreffix, DaoContext context) {
		Dao.appType = appType;
		Dao.keyPreffix = keyPreffix;
		Dao.context = context;
	}

	public static AppType getAppType() {
		return appType;
	}

	public static long getKeyPreffix() {
		return keyPreffix;
	}

	/**
	 * Each call asks the context again, so once the databases reopen the new managers' DAOs are
	 * returned.
	 */
	public static <D extends GenericDao<?, ?>> D getDao(Class<D> daoClass) {
		return getDaoManager(DbType.CADASTRO).getDao(daoClass);
	}

	public static <D extends GenericDao<?, ?>> D getDaoMov(Class<D> daoClass) {
		return getDaoManager(DbType.MOVIMENTO).getDao(daoClass);
	}

	public static DaoManager getDaoManager(DbType dbType) {
		// Fails before init instead of returning null, and again when the context has no manager
		// for that database.
		if (context == null) {
			throw new ApplicationException("Banco de dados não inicializado (Dao.init)");
		}
		DaoManager manager = context.getDaoManager(dbType);
		if (manager == null) {
			throw new ApplicationException("Banco de dados " + dbType + " não disponível");
		}
		return manager;
	}
}
