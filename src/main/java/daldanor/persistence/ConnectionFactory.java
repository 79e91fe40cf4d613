package daldanor.persistence;

import daldanor.common.exceptions.ApplicationException;
import daldanor.common.persistance.DaldanorConnection;
import daldanor.common.persistance.Banco;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * Opens SQLite connections wrapped as DaldanorConnection.
 */
public final class ConnectionFactory {

	public static DaldanorConnection createConnection(String pathSqLite) {
		try {
			// A rollback journal left next to the database file is kept: SQLite replays it on
			// open to undo a write that was cut short.
			String connectionURL = "jdbc:sqlite:" + pathSqLite;
			Connection conn = DriverManager.getConnection(connectionURL);
			return new JdbcConnection(conn, Banco.SQLITE);
		} catch (SQLException e) {
			// Only SQLException is wrapped into ApplicationException.
			throw new ApplicationException(e);
		}
	}
}
