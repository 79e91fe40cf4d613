/*
 * Declares row-by-row reading of query results by column name: primitive getters for plain values,
 * Obj getters and isNull for SQL NULL, plus bytes, JSON, timestamps and the JDBC metadata.
 */
package daldanor.common.persistance;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Date;

/**
 * Rows of a query, read by column name. The Obj getters give null for SQL NULL.
 */
public interface DaldanorResultSet extends AutoCloseable {

	boolean next() throws SQLException;

	/**
	 * What a primitive getter returns for NULL is up to the implementation; use the Obj form or
	 * isNull to tell NULL apart from a value.
	 */
	int getInt(String fieldName) throws SQLException;

	Integer getIntObj(String fieldName) throws SQLException;

	double getDouble(String fieldName) throws SQLException;

	Double getDoubleObj(String fieldName) throws SQLException;

	String getString(String fieldName) throws SQLException;

	Date getTimestamp(String fieldName) throws SQLException;

	boolean getBoolean(String fieldName) throws SQLException;

	Boolean getBooleanObj(String fieldName) throws SQLException;

	long getLong(String fieldName) throws SQLException;

	Long getLongObj(String fieldName) throws SQLException;

	boolean isNull(String fieldName) throws SQLException;

	byte[] getBytes(String fieldName) throws SQLException;

	String getJson(String fieldName) throws SQLException;

	ResultSetMetaData getMetadata() throws SQLException;

	@Override
	void close() throws SQLException;
}
