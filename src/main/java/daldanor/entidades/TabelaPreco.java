/*
 * Price table with a numeric codigo, separate from its entity id, and a description.
 */
package daldanor.entidades;

import daldanor.common.persistance.Entity;

/**
 * Price table, looked up by codigo (1 is the default table).
 */
public class TabelaPreco extends Entity<Integer> {

    private static final long serialVersionUID = 1L;

    /**
     * Plain int, so an unset code reads 0.
     */
    private int codigo;
    private String descricao;

    public int getCodigo() {
        return codigo;
    }

    public void setCodigo(int codigo) {
        this.codigo = codigo;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }
}
