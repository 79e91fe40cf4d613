package daldanor.integracao.crm.mercafacil;

/**
 * Answer of sending, reversing or cancelling a sale; only its errors are read.
 */
public class MercaFacilVendaResponse extends MercaFacilResponse {
}
