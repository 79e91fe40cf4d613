/*
 * Checks that JdbcResultSet.getIntObj turns a column value the driver returns as a Long into an
 * Integer.
 */
package daldanor.persistence;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Proxy;
import java.sql.ResultSet;

import org.junit.Test;

/**
 * The column values of a driver read through JdbcResultSet.
 */
public class JdbcResultSetTest {

	@Test
	public void inteiroQueODriverDaComoLong() throws Exception {
		// Every method called on this proxy ResultSet returns the Long 7, whatever the column or
		// the method.
		ResultSet driver = (ResultSet) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { ResultSet.class },
				(proxy, metodo, args) -> 7L);

		assertEquals(Integer.valueOf(7), new JdbcResultSet(driver).getIntObj("lojaId"));
	}
}
