/*
 * Four promotion rule kinds, each pairing a fixed numeric code with a display description through
 * the EnumPersistente getters, and a lookup from code back to constant.
 */
package daldanor.entidades;

import daldanor.common.persistance.EnumPersistente;

public enum GrupoPromocaoTipo implements EnumPersistente {

    A_CADA_X_LEVE_Y(1, "A cada X leve Y"),
    LEVE_X_PAGUE_Y(2, "Leve X pague Y"),
    DESCONTO_A_PARTIR_DE(3, "Desconto a partir de"),
    DESCONTO_ESCALONADO(4, "Desconto escalonado");

    private int codigo;
    private String descricao;

    GrupoPromocaoTipo(int codigo, String descricao) {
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
     * Linear scan over values(): codes 1 to 4 map to the constants in declaration order, and
     * anything else, such as 0 or 5, returns null.
     */
    public static GrupoPromocaoTipo fromCodigo(int codigo) {
        for (GrupoPromocaoTipo e : values()) {
            if (e.codigo == codigo) {
                return e;
            }
        }
        return null;
    }
}
