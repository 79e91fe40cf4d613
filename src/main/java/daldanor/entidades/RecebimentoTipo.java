/*
 * Whether a receipt settles a title or is miscellaneous, persisted as codigo 1 or 2.
 */
package daldanor.entidades;

import daldanor.common.persistance.EnumPersistente;

public enum RecebimentoTipo implements EnumPersistente {

    /**
     * Codes and descriptions equal the first two constants of OutrasOperacoesTipo.
     */
    RECEBIMENTO_TITULO(1, "Recebimento de título"),
    RECEBIMENTO_DIVERSO(2, "Recebimento diverso");

    private int codigo;
    private String descricao;

    RecebimentoTipo(int codigo, String descricao) {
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
     * Codes other than 1 and 2 return null.
     */
    public static RecebimentoTipo fromCodigo(int codigo) {
        for (RecebimentoTipo e : values()) {
            if (e.codigo == codigo) {
                return e;
            }
        }
        return null;
    }
}
