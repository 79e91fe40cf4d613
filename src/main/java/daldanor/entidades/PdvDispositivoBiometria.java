/*
 * Biometric reader model a till device can use; three models, persisted as codigo 1 to 3 with a
 * description.
 */
package daldanor.entidades;

import daldanor.common.persistance.EnumPersistente;

public enum PdvDispositivoBiometria implements EnumPersistente {

    FPRINT_4500(1, "DigitalPersona FPrint 4500"),
    CONTROL_ID(2, "Control iD"),
    FUTRONIC_FS88(3, "Futronic FS88");

    private int codigo;
    private String descricao;

    PdvDispositivoBiometria(int codigo, String descricao) {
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
     * Unknown codes give null rather than an exception.
     */
    public static PdvDispositivoBiometria fromCodigo(int codigo) {
        for (PdvDispositivoBiometria e : values()) {
            if (e.codigo == codigo) {
                return e;
            }
        }
        return null;
    }
}
