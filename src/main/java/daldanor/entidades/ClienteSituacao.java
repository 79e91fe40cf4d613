/*
 * Customer status values, each with a fixed numeric code and display text.
 */
package daldanor.entidades;

import daldanor.common.persistance.EnumPersistente;

/**
 * Customer status; the code is stored in Cliente.situacao.
 */
public enum ClienteSituacao implements EnumPersistente {

    ATIVO(1, "Ativo"),
    INATIVO(2, "Inativo"),
    BLOQUEADO(3, "Bloqueado");

    private int codigo;
    private String descricao;

    ClienteSituacao(int codigo, String descricao) {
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
     * Linear scan over the three constants. A code with no match, such as 0 or 4, yields null, so
     * callers must check the result.
     */
    public static ClienteSituacao fromCodigo(int codigo) {
        for (ClienteSituacao e : values()) {
            if (e.codigo == codigo) {
                return e;
            }
        }
        return null;
    }
}
