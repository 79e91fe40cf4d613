/*
 * Lists the order integration types, each with a persisted integer code and a description; NENHUM
 * with code 0 is the only constant.
 */
package daldanor.entidades.servicos;

import daldanor.common.persistance.EnumPersistente;

public enum PedidoIntegracaoTipo implements EnumPersistente {

    NENHUM(0, "Nenhum");

    private int codigo;
    private String descricao;

    PedidoIntegracaoTipo(int codigo, String descricao) {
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
     * Searches values() linearly; any code other than 0 returns null, so callers must handle null.
     */
    public static PedidoIntegracaoTipo fromCodigo(int codigo) {
        for (PedidoIntegracaoTipo e : values()) {
            if (e.codigo == codigo) {
                return e;
            }
        }
        return null;
    }
}
