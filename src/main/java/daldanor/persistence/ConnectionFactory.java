package daldanor.persistence;

import daldanor.common.exceptions.ApplicationException;
import daldanor.common.persistance.DaldanorConnection;
import daldanor.common.persistance.Banco;
import daldanor.common.utils.FileUtil;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * Opens SQLite connections wrapped as DaldanorConnection.
 */
public final class ConnectionFactory {

	public static DaldanorConnection createConnection(String pathSqLite) {
		try {
			// Any leftover rollback journal next to the database file is deleted before
			// connecting, so SQLite will not replay it on open.
			String journalPath = pathSqLite + "-journal";
			if (FileUtil.exists(journalPath)) {
				FileUtil.delete(journalPath);
			}
			
			String connectionURL = "jdbc:sqlite:" + pathSqLite;
			Connection conn = DriverManager.getConnection(connectionURL);
			return new JdbcConnection(conn, Banco.SQLITE);
		} catch (SQLException e) {
			// Only SQLException is wrapped into ApplicationException; failures from the file
			// deletion propagate as they are.
			throw new ApplicationException(e);
		}
	}
}
