/*
 * Wraps a JDBC connection and the Banco it belongs to, so the persistence layer can work through
 * DaldanorConnection.
 */
package daldanor.persistence;

import java.sql.Connection;
import java.sql.SQLException;

import daldanor.common.persistance.Banco;
import daldanor.common.persistance.DaldanorConnection;
import daldanor.common.persistance.DaldanorPreparedStatement;

/**
 * A JDBC connection as DaldanorConnection.
 */
public class JdbcConnection extends DaldanorConnection {

	private final Connection connection;
	private final Banco banco;

	public JdbcConnection(Connection connection, Banco banco) {
		this.connection = connection;
		this.banco = banco;
	}

	@Override
	public Connection getConnection() {
		return connection;
	}

	@Override
	public Banco getBanco() {
		return banco;
	}

	@Override
	public DaldanorPreparedStatement prepareStatement(String sql) throws SQLException {
		// Each call opens a new driver statement on the shared connection and wraps it in
		// JdbcPreparedStatement; a SQLException from the driver passes up unchanged.
		return new JdbcPreparedStatement(connection.prepareStatement(sql));
	}
}
