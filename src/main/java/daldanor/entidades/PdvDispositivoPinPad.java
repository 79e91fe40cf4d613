/*
 * PIN pad model a till device can use; one constant, codigo 1, with its description.
 */
package daldanor.entidades;

import daldanor.common.persistance.EnumPersistente;

public enum PdvDispositivoPinPad implements EnumPersistente {

    ALVONIA(1, "Alvonia");

    private int codigo;
    private String descricao;

    PdvDispositivoPinPad(int codigo, String descricao) {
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
     * Returns null for every code except 1.
     */
    public static PdvDispositivoPinPad fromCodigo(int codigo) {
        for (PdvDispositivoPinPad e : values()) {
            if (e.codigo == codigo) {
                return e;
            }
        }
        return null;
    }
}
