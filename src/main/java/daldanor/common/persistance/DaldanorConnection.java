package daldanor.common.persistance;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * A connection to one database, with the metadata of its tables read so far.
 */
public abstract class DaldanorConnection implements AutoCloseable {

	/**
	 * One builder per connection, so metadata read on one database is never used for another.
	 */
	private final MetadataBuilder metadataBuilder = new MetadataBuilder();

	public abstract Connection getConnection();

	public abstract Banco getBanco();

	public abstract DaldanorPreparedStatement prepareStatement(String sql) throws SQLException;

	public MetadataBuilder getMetadataBuilder() {
		return metadataBuilder;
	}

	@Override
	public void close() throws SQLException {
		// Closes the JDBC connection that getConnection answers.
		getConnection().close();
	}
}
