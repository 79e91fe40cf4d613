package daldanor.integracao.crm.mercafacil;

/**
 * Answer of the product master upload; only its errors are read.
 */
public class MercaFacilCadastroProdutoResponse extends MercaFacilResponse {
}
