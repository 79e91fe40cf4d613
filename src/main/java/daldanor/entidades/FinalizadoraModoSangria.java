/*
 * Two constants, each pairing a fixed numeric code with a display description through the
 * EnumPersistente getters, and a lookup from code back to constant.
 */
package daldanor.entidades;

import daldanor.common.persistance.EnumPersistente;

public enum FinalizadoraModoSangria implements EnumPersistente {

    SUGERE(1, "Sugere"),
    AUTOMATICA(2, "Automática");

    private int codigo;
    private String descricao;

    FinalizadoraModoSangria(int codigo, String descricao) {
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
     * Linear scan over values(): 1 gives SUGERE, 2 gives AUTOMATICA, and an unmatched code such as
     * 0 returns null, so callers must check.
     */
    public static FinalizadoraModoSangria fromCodigo(int codigo) {
        for (FinalizadoraModoSangria e : values()) {
            if (e.codigo == codigo) {
                return e;
            }
        }
        return null;
    }
}
