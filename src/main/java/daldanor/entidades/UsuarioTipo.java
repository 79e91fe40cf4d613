/*
 * Enum of the three user kinds, operator, authoriser and sales clerk, each with a numeric code and
 * description returned through EnumPersistente.
 */
package daldanor.entidades;

import daldanor.common.persistance.EnumPersistente;

public enum UsuarioTipo implements EnumPersistente {

    OPERADOR(1, "Operador"),
    AUTORIZADOR(2, "Autorizador"),
    VENDEDOR(3, "Vendedor");

    private int codigo;
    private String descricao;

    UsuarioTipo(int codigo, String descricao) {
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
     * Scans values() and gives null for any code outside 1 to 3.
     */
    public static UsuarioTipo fromCodigo(int codigo) {
        for (UsuarioTipo e : values()) {
            if (e.codigo == codigo) {
                return e;
            }
        }
        return null;
    }
}
