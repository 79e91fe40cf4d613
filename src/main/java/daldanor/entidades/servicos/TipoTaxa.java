/*
 * Lists the two fee types, FIXA (code 1) and INFORMADA (code 2), each with a persisted code and a
 * description.
 */
package daldanor.entidades.servicos;

import daldanor.common.persistance.EnumPersistente;

public enum TipoTaxa implements EnumPersistente {

    FIXA(1, "Fixa"),
    INFORMADA(2, "Informada");

    private int codigo;
    private String descricao;

    TipoTaxa(int codigo, String descricao) {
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
     * Returns null for any code without a constant, including 0.
     */
    public static TipoTaxa fromCodigo(int codigo) {
        for (TipoTaxa e : values()) {
            if (e.codigo == codigo) {
                return e;
            }
        }
        return null;
    }
}
