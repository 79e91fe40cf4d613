/*
 * Kinds of product code sent as productIdentifierTypeId, 1 for EAN and 2 for SKU. fromCodigo scans
 * both and returns null for other numbers.
 */
package daldanor.integracao.crm.aberto;

public enum TipoCodigoProduto {
    EAN(1),
    SKU(2);

    private int codigo;

    TipoCodigoProduto(int codigo) {
        this.codigo=codigo;
    }

    public int getCodigo() {
        return codigo;
    }

    public static TipoCodigoProduto fromCodigo(int codigo) {
        for (TipoCodigoProduto item : TipoCodigoProduto.values()) {
            if (item.getCodigo() == codigo) {
                return item;
            }
        }

        return null;
    }
}
