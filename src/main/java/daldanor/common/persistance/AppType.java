/*
 * Kind of application running; Dao.init stores it, and it defaults to PDV.
 */
package daldanor.common.persistance;

public enum AppType {
	PDV, SERVER
}
