/*
 * Enum of the six ways a due date can be set, from a fixed day to the current day, each with a
 * numeric code and description for EnumPersistente.
 */
package daldanor.entidades;

import daldanor.common.persistance.EnumPersistente;

public enum TipoVencimento implements EnumPersistente {

    DIA_FIXO(1, "Dia fixo"),
    PARCELAS_FIXADAS(2, "Parcelas fixadas"),
    DATA_LIVRE(3, "Data livre"),
    DIAS_ATE_PRIMEIRA_PARCELA(4, "Dias até a primeira parcela"),
    DATA_PRIMEIRA_PARCELA(5, "Data da primeira parcela"),
    DIA_ATUAL(6, "Dia atual");

    private int codigo;
    private String descricao;

    TipoVencimento(int codigo, String descricao) {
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
     * Linear lookup over values(); codes outside 1 to 6 return null, so stored codes must be
     * checked before use.
     */
    public static TipoVencimento fromCodigo(int codigo) {
        for (TipoVencimento e : values()) {
            if (e.codigo == codigo) {
                return e;
            }
        }
        return null;
    }
}
