/*
 * Kind of signalling post, generic or a specific model, persisted as codigo 1 or 2 with its
 * description.
 */
package daldanor.entidades;

import daldanor.common.persistance.EnumPersistente;

public enum PosteSinalizacaoTipo implements EnumPersistente {

    GENERICO(1, "Genérico"),
    LAURENTI(2, "Laurenti");

    private int codigo;
    private String descricao;

    PosteSinalizacaoTipo(int codigo, String descricao) {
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
     * Any other code, including 0, maps to null.
     */
    public static PosteSinalizacaoTipo fromCodigo(int codigo) {
        for (PosteSinalizacaoTipo e : values()) {
            if (e.codigo == codigo) {
                return e;
            }
        }
        return null;
    }
}
