/*
 * Lists the two Sitef connection kinds, LOCAL (code 1) and REMOTO (code 2), each with a persisted
 * code and a description.
 */
package daldanor.entidades.servicos;

import daldanor.common.persistance.EnumPersistente;

public enum SitefTipoConexao implements EnumPersistente {

    LOCAL(1, "Local"),
    REMOTO(2, "Remoto");

    private int codigo;
    private String descricao;

    SitefTipoConexao(int codigo, String descricao) {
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
     * Returns null for any code without a constant, including 0, which is the default value of an
     * int.
     */
    public static SitefTipoConexao fromCodigo(int codigo) {
        for (SitefTipoConexao e : values()) {
            if (e.codigo == codigo) {
                return e;
            }
        }
        return null;
    }
}
