package daldanor.common.persistance;

import java.lang.reflect.Constructor;
import java.sql.SQLException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import daldanor.common.exceptions.ApplicationException;

/**
 * The DAOs of one open database. Each DAO class is built once, through its protected
 * (DaoManager) constructor, and kept until close; a new DaoManager (after the database is
 * re-opened) builds new DAOs, since a DAO reads the table's columns when it is built.
 */
public class DaoManager {

	private final DaldanorConnection connection;
	private final Map<Class<?>, GenericDao<?, ?>> daos = new ConcurrentHashMap<>();

	public DaoManager(DaldanorConnection connection) {
		this.connection = connection;
	}

	public DaldanorConnection getConnection() {
		return connection;
	}

	public Banco getBanco() {
		return connection.getBanco();
	}

	@SuppressWarnings("unchecked")
	public <D extends GenericDao<?, ?>> D getDao(Class<D> daoClass) {
		// A cheap lookup first, then a recheck under the lock, so each DAO class is built only
		// once.
		GenericDao<?, ?> dao = daos.get(daoClass);
		if (dao == null) {
			synchronized (daos) {
				dao = daos.get(daoClass);
				if (dao == null) {
					// Put only after initialize has run, so no thread ever gets a DAO that is not
					// initialized.
					dao = criaDao(daoClass);
					daos.put(daoClass, dao);
				}
			}
		}
		return (D) dao;
	}

	private <D extends GenericDao<?, ?>> D criaDao(Class<D> daoClass) {
		try {
			Constructor<D> construtor = daoClass.getDeclaredConstructor(DaoManager.class);
			// The constructor is protected, hence setAccessible.
			construtor.setAccessible(true);
			D dao = construtor.newInstance(this);
			dao.initialize();
			return dao;
		} catch (ReflectiveOperationException e) {
			throw new ApplicationException("Não foi possível criar o DAO " + daoClass.getSimpleName(), e);
		}
	}

	/** Closes the statements of the DAOs built and the connection. */
	public void close() {
		for (GenericDao<?, ?> dao : daos.values()) {
			dao.close();
		}
		daos.clear();
		try {
			connection.close();
		} catch (SQLException e) {
			throw new ApplicationException(e);
		}
	}
}
