/*
 * Conveyor model a till device can use; a single constant with codigo 1 and its description.
 */
package daldanor.entidades;

import daldanor.common.persistance.EnumPersistente;

public enum PdvDispositivoEsteira implements EnumPersistente {

    LAURENTI(1, "Laurenti");

    private int codigo;
    private String descricao;

    PdvDispositivoEsteira(int codigo, String descricao) {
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
     * Only code 1 resolves, and any other value returns null.
     */
    public static PdvDispositivoEsteira fromCodigo(int codigo) {
        for (PdvDispositivoEsteira e : values()) {
            if (e.codigo == codigo) {
                return e;
            }
        }
        return null;
    }
}
