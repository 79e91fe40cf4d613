/*
 * Persistable enum of four modules with codes 0 to 3, NENHUM being code 0. fromCodigo scans
 * values() for a matching code and returns null, not NENHUM, for any unknown code such as 4.
 */
package daldanor.entidades;

import daldanor.common.persistance.EnumPersistente;

public enum ModuloAutorizador implements EnumPersistente {

    NENHUM(0, "Nenhum"),
    CADASTRO(1, "Cadastro"),
    RETAG(2, "Retaguarda"),
    CRM(3, "CRM");

    private int codigo;
    private String descricao;

    ModuloAutorizador(int codigo, String descricao) {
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

    public static ModuloAutorizador fromCodigo(int codigo) {
        for (ModuloAutorizador e : values()) {
            if (e.codigo == codigo) {
                return e;
            }
        }
        return null;
    }
}
