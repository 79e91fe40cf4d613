/*
 * Cause of a till lock, fiscal or TEF, persisted as codigo 1 or 2 with a description.
 */
package daldanor.entidades;

import daldanor.common.persistance.EnumPersistente;

public enum PdvBloqueioTipo implements EnumPersistente {

    FISCAL(1, "Fiscal"),
    TEF(2, "TEF");

    private int codigo;
    private String descricao;

    PdvBloqueioTipo(int codigo, String descricao) {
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
     * Any code other than 1 or 2 yields null.
     */
    public static PdvBloqueioTipo fromCodigo(int codigo) {
        for (PdvBloqueioTipo e : values()) {
            if (e.codigo == codigo) {
                return e;
            }
        }
        return null;
    }
}
