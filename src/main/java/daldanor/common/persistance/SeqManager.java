package daldanor.common.persistance;

import java.sql.SQLException;

import daldanor.common.exceptions.ApplicationException;

/**
 * Next key of a table on the server's database: the greatest id (among the rows of the filter,
 * when given) plus one.
 */
public class SeqManager {

	/**
	 * The filter is SQL text placed after "where" as given; null means the whole table.
	 */
	public static Object next(Class<?> keyClass, String tableName, String filter, DaldanorConnection conn) {
		String sql = "select max(id) as last_id from " + tableName + (filter != null ? " where " + filter : "");
		try (DaldanorPreparedStatement st = conn.prepareStatement(sql); DaldanorResultSet rs = st.executeQuery()) {
			// No row counts as last id 0, so the first key is 1.
			long ultimo = rs.next() ? rs.getLong("last_id") : 0L;
			// Integer keys get an Integer; any other key class gets a Long.
			if (keyClass == Integer.class) {
				return (int) (ultimo + 1);
			}
			return ultimo + 1;
		} catch (SQLException e) {
			throw new ApplicationException(e);
		}
	}
}
