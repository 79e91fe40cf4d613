/*
 * Declares a database-neutral prepared statement: callers bind values by position or, after
 * setParametersIndexes, by name. They then run one of the execute methods, or queue rows with
 * addBatch and run executeBatch. Besides plain values, the typed setters cover entities, entity
 * ids, persistent enums, bytes and JSON. Insert, update and delete each have their own execute
 * method.
 */
package daldanor.common.persistance;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.List;

/**
 * A prepared statement whose parameters can also be set by name: the names given to
 * setParametersIndexes are the parameters in order. commandSql holds the text of the last
 * execution, for the debug log.
 */
public abstract class DaldanorPreparedStatement implements AutoCloseable {

	/**
	 * Public and non-final, so both implementations and callers may read or replace it between
	 * executions.
	 */
	public String commandSql;

	@Override
	public abstract void close() throws SQLException;

	public abstract DaldanorResultSet executeQuery() throws SQLException;

	public abstract void executeInsert() throws SQLException;

	public abstract int executeUpdate() throws SQLException;

	public abstract int executeDelete() throws SQLException;

	/**
	 * The index setters take primitives and cannot carry null, while the named setters take boxed
	 * types, so only a named setter can be given null.
	 */
	public abstract void setInt(int parameterIndex, int value) throws SQLException;

	public abstract void setInt(String parameterName, Integer value) throws SQLException;

	public abstract void setLong(int parameterIndex, long value) throws SQLException;

	public abstract void setLong(String parameterName, Long value) throws SQLException;

	public abstract void setDouble(int parameterIndex, double value) throws SQLException;

	public abstract void setDouble(String parameterName, Double value) throws SQLException;

	public abstract void setString(int parameterIndex, String value) throws SQLException;

	public abstract void setString(String parameterName, String value) throws SQLException;

	/**
	 * Booleans have only a named setter, and it takes a primitive, so a boolean can be bound
	 * neither by position nor as null.
	 */
	public abstract void setBoolean(String parameterName, boolean value) throws SQLException;

	/**
	 * Both the timestamp and the date setters take java.util.Date; which SQL type each one binds
	 * is up to the implementation.
	 */
	public abstract void setTimestamp(int parameterIndex, Date value) throws SQLException;

	public abstract void setTimestamp(String parameterName, Date value) throws SQLException;

	public abstract void setDate(int parameterIndex, Date value) throws SQLException;

	public abstract void setDate(String parameterName, Date value) throws SQLException;

	public abstract void setObject(int parameterIndex, Object value) throws SQLException;

	public abstract void setObject(String parameterName, Object value) throws SQLException;

	public abstract void setEntity(int parameterIndex, Entity<?> value) throws SQLException;

	public abstract void setEntity(String parameterName, Entity<?> value) throws SQLException;

	/**
	 * Takes an int, so a Long entity key beyond int range cannot go through this setter.
	 */
	public abstract void setEntityId(int parameterIndex, int value) throws SQLException;

	public abstract void setEntityId(String parameterName, int value) throws SQLException;

	public abstract void setEnum(int parameterIndex, EnumPersistente value) throws SQLException;

	public abstract void setEnum(String parameterName, EnumPersistente value) throws SQLException;

	public abstract void setBytes(int parameterIndex, byte[] value) throws SQLException;

	public abstract void setBytes(String parameterName, byte[] value) throws SQLException;

	public abstract void setJson(int parameterIndex, String value) throws SQLException;

	public abstract void setJson(String parameterName, String value) throws SQLException;

	/**
	 * The names map to the placeholders in order; for example, ("id", "nome") makes
	 * setString("nome", v) bind the second one. Call it before any named setter.
	 */
	public abstract void setParametersIndexes(String... parameters);

	public abstract boolean isInsert();

	public abstract void setInsert(boolean insert);

	public abstract void addBatch() throws SQLException;

	/**
	 * Gives the batch results as a List<Integer>, not as JDBC's int array.
	 */
	public abstract List<Integer> executeBatch() throws SQLException;

	/**
	 * Returns a plain JDBC ResultSet, not a DaldanorResultSet, so generated keys are read through
	 * the JDBC API.
	 */
	public abstract ResultSet getGeneratedKeys() throws SQLException;
}
