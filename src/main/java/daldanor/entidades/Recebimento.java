/*
 * Kind of receipt, with a text codigo, a description and a RecebimentoTipo.
 */
package daldanor.entidades;

import daldanor.common.persistance.Entity;

/**
 * Kind of receipt offered in the other operations.
 */
public class Recebimento extends Entity<Integer> {

    private static final long serialVersionUID = 1L;

    /**
     * Text here, unlike the int codigo of the enums, so values with leading zeros or letters keep
     * their form.
     */
    private String codigo;
    private String descricao;
    private RecebimentoTipo tipo;

    public String getCodigo() {
        return codigo;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public RecebimentoTipo getTipo() {
        return tipo;
    }

    public void setTipo(RecebimentoTipo tipo) {
        this.tipo = tipo;
    }
}
