/*
 * Persistable list of device models with a single constant, code 1. fromCodigo scans values() and
 * returns null for any other code, including 0, so callers must handle a missing model.
 */
package daldanor.entidades;

import daldanor.common.persistance.EnumPersistente;

/**
 * SAT device models; EMULADOR is the SEFAZ-SP emulator.
 */
public enum ModeloSat implements EnumPersistente {

    EMULADOR(1, "Emulador");

    private int codigo;
    private String descricao;

    ModeloSat(int codigo, String descricao) {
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

    public static ModeloSat fromCodigo(int codigo) {
        for (ModeloSat e : values()) {
            if (e.codigo == codigo) {
                return e;
            }
        }
        return null;
    }
}
