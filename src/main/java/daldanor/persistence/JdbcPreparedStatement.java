/*
 * Adapts a JDBC PreparedStatement to DaldanorPreparedStatement, adding binding by parameter name
 * on top of JDBC's 1-based positions. A caller first passes the names, in placeholder order, to
 * setParametersIndexes. Each named setter then finds the position through getParameterIndex and
 * hands off to the positional setter or straight to the wrapped statement. Boxed numbers, dates,
 * entities and enums are turned into their JDBC form, and null is bound through setObject. Each
 * execute method records the statement's toString text in the inherited commandSql before running
 * it.
 */
package daldanor.persistence;

import daldanor.common.exceptions.ApplicationException;
import daldanor.common.persistance.DaldanorPreparedStatement;
import daldanor.common.persistance.DaldanorResultSet;
import daldanor.common.persistance.Entity;
import daldanor.common.persistance.EnumPersistente;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class JdbcPreparedStatement extends DaldanorPreparedStatement {
	/**
	 * The wrapped statement, which receives every bind and execute; close closes it.
	 */
	private PreparedStatement preparedStatement;
	/**
	 * Parameter names in placeholder order: index i holds the name bound at JDBC position i+1. It
	 * is null until setParametersIndexes is called, and every named setter throws until then.
	 */
	private String[] parameters;
	/**
	 * Only stored and returned through setInsert and isInsert; no other method in this class reads
	 * it.
	 */
	private boolean insert;
	
	/**
	 * Package-private, so instances are built only from within this package.
	 */
	JdbcPreparedStatement(PreparedStatement preparedStatement) {
		this.preparedStatement = preparedStatement;
	} 
	
	@Override
	public void close() throws SQLException {
		preparedStatement.close();
	}
	
	@Override
	public DaldanorResultSet executeQuery() throws SQLException {
		// The text is whatever the driver's toString gives, and it is stored before execution, so
		// commandSql is set even when the query throws.
		this.commandSql = this.preparedStatement.toString();
		return new JdbcResultSet(preparedStatement.executeQuery());
	}
	
	@Override
	public void executeInsert() throws SQLException {
		this.commandSql = this.preparedStatement.toString();
		// Runs the statement like executeUpdate but discards the affected-row count.
		preparedStatement.executeUpdate();		
	}

	@Override
	public int executeUpdate() throws SQLException {
		this.commandSql = this.preparedStatement.toString();
		return preparedStatement.executeUpdate();
	}

	@Override
	public int executeDelete() throws SQLException {		
		this.commandSql = this.preparedStatement.toString();
		return preparedStatement.executeUpdate();
	}
	
	/**
	 * Linear search that returns the first match converted to JDBC's 1-based index: with names
	 * {"id","nome"}, "nome" gives 2. With duplicate names the first one wins. It throws
	 * ApplicationException when no names were set or the name is not among them.
	 */
	private int getParameterIndex(String parameterName) {
		if (this.parameters == null)
			throw new ApplicationException("Faltando definir os par\u00e2metros do PreparedStatement.");
		for (int i = 0; i < this.parameters.length; i++) {
			if (this.parameters[i].equals(parameterName))
				return (i + 1);
		}
		throw new ApplicationException("Par\u00e2metro n\u00e3o definido: " + parameterName);
	}
	
	@Override
	public void setInt(int parameterIndex, int value)
			throws SQLException {
		preparedStatement.setInt(parameterIndex, value);		
	}
	
	@Override
	public void setInt(String parameterName, Integer value) throws SQLException {
		// The position is resolved before the null check, so an unknown name throws even when
		// value is null.
		int parameterIndex = this.getParameterIndex(parameterName);
		// O método setInt não pode receber objetos NULL 
		if (value != null)
			setInt(parameterIndex, value.intValue());
		else
			setObject(parameterIndex, value);
	}
	
	@Override
	public void setLong(int parameterIndex, long value) throws SQLException {
		preparedStatement.setLong(parameterIndex, value);		
	}
	
	@Override
	public void setLong(String parameterName, Long value) throws SQLException {
		int parameterIndex = this.getParameterIndex(parameterName);
		// O método setLong não pode receber objetos NULL 
		if (value != null)
			setLong(parameterIndex, value.longValue());
		else
			setObject(parameterIndex, value);
	}

	@Override
	public void setDouble(int parameterIndex, double value) throws SQLException {
		preparedStatement.setDouble(parameterIndex, value);		
	}

	@Override
	public void setDouble(String parameterName, Double value) throws SQLException {
		int parameterIndex = this.getParameterIndex(parameterName);
		// O método setDouble não pode receber objetos NULL 
		if (value != null)
			setDouble(parameterIndex, value.doubleValue());
		else
			setObject(parameterIndex, value);		
	}

	@Override
	public void setString(int parameterIndex, String value) throws SQLException {
		preparedStatement.setString(parameterIndex, value);
		
	}

	@Override
	public void setString(String parameterName, String value) throws SQLException {
		int parameterIndex = this.getParameterIndex(parameterName);
		// Null is routed to setObject, the same way the numeric named setters handle it.
		if (value != null)
			setString(parameterIndex, value);
		else
			setObject(parameterIndex, value);		
	}

	@Override
	public void setBoolean(String parameterName, boolean value) throws SQLException {
		// Takes a primitive boolean, so there is no null case to handle.
		int parameterIndex = this.getParameterIndex(parameterName);
		preparedStatement.setBoolean(parameterIndex, value);
	}

	@Override
	public void setTimestamp(int parameterIndex, Date value) throws SQLException {
		// Copies the millisecond instant into a Timestamp; a null value stays null and is passed
		// to setTimestamp as is.
		Timestamp ts = null;
		if(value != null) {
			ts = new Timestamp(value.getTime());
		}
		preparedStatement.setTimestamp(parameterIndex, ts);
	}
	
	@Override
	public void setTimestamp(String parameterName, Date value) throws SQLException {
		// Both branches resolve the name, one directly and one inside setObject, so an unknown
		// name throws in either case.
		if (value != null)
			this.setTimestamp(this.getParameterIndex(parameterName), value);
		else
			this.setObject(parameterName, null);
	}

	@Override
	public void setObject(int parameterIndex, Object value) throws SQLException {
		preparedStatement.setObject(parameterIndex, value);
	}

	@Override
	public void setObject(String parameterName, Object value) throws SQLException {
		setObject(this.getParameterIndex(parameterName), value);
	}

	@Override
	public void setEntity(int parameterIndex, Entity<?> value) throws SQLException {
		// Binds only the entity's id, not the object itself; a null entity binds SQL NULL.
		if (value != null)
			preparedStatement.setObject(parameterIndex, value.getId());
		else
			preparedStatement.setObject(parameterIndex, null);
	}

	@Override
	public void setEntity(String parameterName, Entity<?> value) throws SQLException {
		setEntity(this.getParameterIndex(parameterName), value);
	}

	@Override
	public void setEnum(String parameterName, EnumPersistente value) throws SQLException {
		int parameterIndex = this.getParameterIndex(parameterName);
		// The enum is stored as its getCodigo integer, for example a constant with codigo 3 binds
		// 3.
		if (value != null)
			preparedStatement.setInt(parameterIndex, value.getCodigo());
		else
			preparedStatement.setObject(parameterIndex, null);
	}

	@Override
	public void setBytes(String parameterName, byte[] value) throws SQLException {
		int parameterIndex = this.getParameterIndex(parameterName);
		preparedStatement.setBytes(parameterIndex, value);
	}

	@Override
	public void setParametersIndexes(String... parameters) {
		// Stores the array reference as given, with no copy, so the order of the names fixes the
		// positions used from then on.
		this.parameters = parameters;
	}

	@Override
	public boolean isInsert() {
		return insert;
	}

	@Override
	public void setInsert(boolean insert) {
		this.insert = insert;
		
	}

	@Override
	public void addBatch() throws SQLException {
		// Queues the currently bound values as one batch entry. The usual sequence is: bind,
		// addBatch, repeat, then executeBatch.
		preparedStatement.addBatch();
		
	}

	@Override
	public List<Integer> executeBatch() throws SQLException {
		this.commandSql = this.preparedStatement.toString();
		// The per-command counts keep their order in the returned list: {1,1,0} becomes [1,1,0].
		int cts[] = preparedStatement.executeBatch();
		List<Integer> ret = new ArrayList<>(cts.length);
		for (int ct : cts) {
			ret.add(ct);
		}
		return ret;
	}

	@Override
	public void setDate(int parameterIndex, Date value) throws SQLException {
		// The java.sql.Date is built from the full millisecond value of the given Date.
		if (value != null)
			preparedStatement.setDate(parameterIndex, new java.sql.Date(value.getTime()));
		else
			preparedStatement.setObject(parameterIndex, null);
	
	}

	@Override
	public void setDate(String parameterName, Date value) throws SQLException {
		setDate(this.getParameterIndex(parameterName), value);
	}

	@Override
	public void setEnum(int parameterIndex, EnumPersistente value) throws SQLException {
		if (value != null)
			preparedStatement.setInt(parameterIndex, value.getCodigo());
		else
			preparedStatement.setObject(parameterIndex, null);
	
	}

	@Override
	public void setBytes(int parameterIndex, byte[] value) throws SQLException {
		preparedStatement.setBytes(parameterIndex, value);
	}

	@Override
	public void setJson(int parameterIndex, String value) throws SQLException {
		// JSON is bound as an ordinary string, with no checking of its content here.
		preparedStatement.setString(parameterIndex, value);
	}

	@Override
	public void setJson(String parameterName, String value) throws SQLException {
		setJson(this.getParameterIndex(parameterName), value);
	}

	@Override
	public void setEntityId(int parameterIndex, int value) throws SQLException {
		// Id zero é gravado como NULL
		if (value == 0)
			preparedStatement.setObject(parameterIndex, null);
		else
			preparedStatement.setInt(parameterIndex, value);
	}

	/**
	 * Resolves the name, then applies the same rule: an id of 0 binds NULL, and an id of 5 binds
	 * 5.
	 */
	@Override
	public void setEntityId(String parameterName, int value) throws SQLException {
		setEntityId(this.getParameterIndex(parameterName), value);
	}

	@Override
	public ResultSet getGeneratedKeys() throws SQLException {
		// Returns the driver's ResultSet directly, unlike executeQuery, which wraps its result in
		// JdbcResultSet.
		return preparedStatement.getGeneratedKeys();
	}
	
}
