/*
 * Empty base type that the request bodies in this package extend.
 */
package daldanor.integracao.crm.vortice;

public class VorticeRequest {
}
