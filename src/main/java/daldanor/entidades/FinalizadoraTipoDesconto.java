/*
 * Two constants, each pairing a fixed numeric code with a display description through the
 * EnumPersistente getters, and a lookup from code back to constant.
 */
package daldanor.entidades;

import daldanor.common.persistance.EnumPersistente;

public enum FinalizadoraTipoDesconto implements EnumPersistente {

    PERCENTUAL(1, "Percentual"),
    TABELA_PRECO(2, "Tabela de preço");

    private int codigo;
    private String descricao;

    FinalizadoraTipoDesconto(int codigo, String descricao) {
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
     * Linear scan over values(): 1 gives PERCENTUAL, 2 gives TABELA_PRECO, and any other code
     * returns null instead of raising an error.
     */
    public static FinalizadoraTipoDesconto fromCodigo(int codigo) {
        for (FinalizadoraTipoDesconto e : values()) {
            if (e.codigo == codigo) {
                return e;
            }
        }
        return null;
    }
}
