/*
 * How a card BIN was captured, sent by MeioPagtoVenda as entryMode. The codes skip 6, so
 * fromCodigo(6) returns null, as does fromCodigo(0).
 */
package daldanor.integracao.crm.aberto;

public enum TipoEntradaBin {

    MANUAL(1),
    MAGNETICO(2),
    BARRA(3),
    CMC7(4),
    CHIP(5),
    CONTACTLESS(7),
    QRCODE(8);

    private int codigo;

    TipoEntradaBin(int codigo) {
        this.codigo=codigo;
    }

    public int getCodigo() {
        return codigo;
    }

    public static TipoEntradaBin fromCodigo(int codigo) {
        for (TipoEntradaBin item : TipoEntradaBin.values()) {
            if (item.getCodigo() == codigo) {
                return item;
            }
        }

        return null;
    }
}
