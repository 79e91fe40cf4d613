/*
 * Each getter reads the current row of the wrapped ResultSet, so next must have returned true
 * first. The primitive getters pass straight through to JDBC. The Obj getters read getObject and
 * convert whatever boxed type the driver returned.
 */
package daldanor.persistence;

import daldanor.common.persistance.DaldanorResultSet;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Date;

/**
 * Adapts a JDBC ResultSet to DaldanorResultSet by column name; the Obj getters return null for SQL
 * NULL.
 */
public class JdbcResultSet implements DaldanorResultSet
{
	private ResultSet resultSet;
	
	JdbcResultSet(ResultSet resultSet){
		this.resultSet = resultSet;
	}
	
	@Override
	public boolean next() throws SQLException {
		return resultSet.next();
	}

	@Override
	public int getInt(String fieldName) throws SQLException {
		return resultSet.getInt(fieldName);
	}

	/**
	 * BigDecimal and Long are narrowed to int, and any other type is cast directly; a
	 * non-Integer there throws ClassCastException.
	 */
	@Override
	public Integer getIntObj(String fieldName) throws SQLException {
		Object value = resultSet.getObject(fieldName);
		if (value != null){
			if (value instanceof BigDecimal){
				return ((BigDecimal)value).intValue();
			} else if (value instanceof Long){
				// Narrowing uses intValue: a Long 7 becomes Integer 7, and values outside the int
				// range wrap.
				return ((Long)value).intValue();
			} else {
				return (Integer)value;
			}
		}
		return null;
	}

	@Override
	public double getDouble(String fieldName) throws SQLException {
		return resultSet.getDouble(fieldName);
	}

	@Override
	public Double getDoubleObj(String fieldName) throws SQLException {
		// BigDecimal and Integer are converted to double. Any other non-null value is cast to
		// Double, so a Long value throws ClassCastException.
		Object value = resultSet.getObject(fieldName);
		if (value != null){
			if (value instanceof BigDecimal){
				return ((BigDecimal)value).doubleValue();
			} else if (value instanceof Integer){
				return ((Integer)value).doubleValue();
			} else {
				return (Double)value;
			}
		}
		return null;
	}

	@Override
	public String getString(String fieldName) throws SQLException {
		return resultSet.getString(fieldName);
	}

	@Override
	public Date getTimestamp(String fieldName) throws SQLException {
		return resultSet.getTimestamp(fieldName);
	}

	@Override
	public boolean getBoolean(String fieldName) throws SQLException {
		return resultSet.getBoolean(fieldName);
	}

	@Override
	public Boolean getBooleanObj(String fieldName) throws SQLException {
		Object value = resultSet.getObject(fieldName);
		if (value != null){
			// A direct cast, so a driver value that is not a Boolean throws ClassCastException.
			return (Boolean)value;
		}
		return null;
	}

	@Override
	public long getLong(String fieldName) throws SQLException {
		return resultSet.getLong(fieldName);
	}

	@Override
	public Long getLongObj(String fieldName) throws SQLException {
		Object value = resultSet.getObject(fieldName);
		if (value != null){
			// Accepts any Number through longValue: an Integer 3 becomes 3L, and a BigDecimal
			// drops its fraction.
			return ((Number) value).longValue();
		}
		return null;
	}

	@Override
	public boolean isNull(String fieldName) throws SQLException {
		// Tests the object form of the value, which tells SQL NULL apart from a 0 or false that
		// the primitive getters would return.
		return resultSet.getObject(fieldName) == null;
	}

	@Override
	public byte[] getBytes(String fieldName) throws SQLException {		
		return resultSet.getBytes(fieldName);
	}

	@Override
	public void close() throws SQLException {
		resultSet.close();		
	}
    
    @Override
    public ResultSetMetaData getMetadata() throws SQLException {
        return null;
    }

	@Override
	public String getJson(String fieldName) throws SQLException {
		// JSON is read back as plain text, matching setJson on the statement side.
		return resultSet.getString(fieldName);
	}
}
