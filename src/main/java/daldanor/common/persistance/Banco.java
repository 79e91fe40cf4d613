/*
 * Database engine that a connection reports through DaldanorConnection.getBanco.
 */
package daldanor.common.persistance;

public enum Banco {
	SQLITE, POSTGRESQL
}
