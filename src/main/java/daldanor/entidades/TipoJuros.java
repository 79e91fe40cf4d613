/*
 * Enum of the two interest kinds, simple and compound, each carrying the stored code and
 * description required by EnumPersistente.
 */
package daldanor.entidades;

import daldanor.common.persistance.EnumPersistente;

public enum TipoJuros implements EnumPersistente {

    SIMPLES(1, "Simples"),
    COMPOSTO(2, "Composto");

    private int codigo;
    private String descricao;

    TipoJuros(int codigo, String descricao) {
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
     * Scans values() and returns null for any code but 1 or 2.
     */
    public static TipoJuros fromCodigo(int codigo) {
        for (TipoJuros e : values()) {
            if (e.codigo == codigo) {
                return e;
            }
        }
        return null;
    }
}
