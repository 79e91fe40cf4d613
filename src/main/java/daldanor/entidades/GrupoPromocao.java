/*
 * Bean for a promotion group: a numeric code, a description and the promotion rule type, with
 * plain accessors only.
 */
package daldanor.entidades;

import daldanor.common.persistance.Entity;

/**
 * Group of goods of a promotion.
 */
public class GrupoPromocao extends Entity<Integer> {

    private static final long serialVersionUID = 1L;

    private int codigo;
    private String descricao;
    /**
     * Rule the group applies, one of the GrupoPromocaoTipo constants; null until it is set.
     */
    private GrupoPromocaoTipo tipo;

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

    public GrupoPromocaoTipo getTipo() {
        return tipo;
    }

    public void setTipo(GrupoPromocaoTipo tipo) {
        this.tipo = tipo;
    }
}
