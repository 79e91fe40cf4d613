/*
 * Element kinds, each with a fixed numeric code and display text, coded 1, 2 and 3.
 */
package daldanor.entidades;

import daldanor.common.persistance.EnumPersistente;

public enum ElementoTipo implements EnumPersistente {

    MERCADORIA(1, "Mercadoria"),
    LISTA(2, "Lista"),
    COMPLEMENTO(3, "Complemento");

    private int codigo;
    private String descricao;

    ElementoTipo(int codigo, String descricao) {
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
     * Linear scan of the three constants; any other code, including 0, returns null.
     */
    public static ElementoTipo fromCodigo(int codigo) {
        for (ElementoTipo e : values()) {
            if (e.codigo == codigo) {
                return e;
            }
        }
        return null;
    }
}
