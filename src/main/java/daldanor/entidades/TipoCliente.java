/*
 * Enum of the two customer kinds, each with a stored numeric code and a display description
 * returned through EnumPersistente; fromCodigo maps a stored code back to its constant.
 */
package daldanor.entidades;

import daldanor.common.persistance.EnumPersistente;

public enum TipoCliente implements EnumPersistente {

    FISICA(1, "Pessoa física"),
    JURIDICA(2, "Pessoa jurídica");

    private int codigo;
    private String descricao;

    TipoCliente(int codigo, String descricao) {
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
     * Linear scan of values(); returns null for any code other than 1 or 2, so callers must check
     * the result.
     */
    public static TipoCliente fromCodigo(int codigo) {
        for (TipoCliente e : values()) {
            if (e.codigo == codigo) {
                return e;
            }
        }
        return null;
    }
}
