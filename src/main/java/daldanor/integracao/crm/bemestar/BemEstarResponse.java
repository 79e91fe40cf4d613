/*
 * Empty base response, also returned as a fresh instance when parsing yields nothing.
 */
package daldanor.integracao.crm.bemestar;

public class BemEstarResponse {
}
