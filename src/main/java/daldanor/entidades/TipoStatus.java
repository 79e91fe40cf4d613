/*
 * Enum of item status values (cancelled, composition parent or child, gift, promotion offer), each
 * with a numeric code and description returned through EnumPersistente.
 */
package daldanor.entidades;

import daldanor.common.persistance.EnumPersistente;

public enum TipoStatus implements EnumPersistente {

    ITEM_CANCELADO(1, "Item cancelado"),
    ITEM_COMPOSICAO_PAI(2, "Item composição pai"),
    ITEM_COMPOSICAO_FILHO(3, "Item composição filho"),
    ITEM_PRESENTE(4, "Item presente"),
    ITEM_PROMOCAO_OFERTA(5, "Item promoção oferta");

    private int codigo;
    private String descricao;

    TipoStatus(int codigo, String descricao) {
        this.codigo = codigo;
        this.descricao = descricao;
    }

    @Override
    public int getCodigo() {
        return codigo;
    }

    @Override
    public String getDescricao() {
        return descricao;
    }

    /**
     * Scans values() in declaration order and returns the first constant whose code matches; codes
     * outside 1 to 5 give null.
     */
    public static TipoStatus fromCodigo(int codigo) {
        for (TipoStatus e : values()) {
            if (e.codigo == codigo) {
                return e;
            }
        }
        return null;
    }
}
