/*
 * Bean for a reason record: a numeric code, a description and the HistoricoTipo it belongs to,
 * with plain accessors and no behaviour.
 */
package daldanor.entidades;

import daldanor.common.persistance.Entity;

/**
 * Reason code (withdrawal, cancellation, discount, ...), looked up by codigo.
 */
public class Historico extends Entity<Integer> {

    private static final long serialVersionUID = 1L;

    private int codigo;
    private String descricao;
    /**
     * Category of the reason; null until it is set.
     */
    private HistoricoTipo tipo;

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

    public HistoricoTipo getTipo() {
        return tipo;
    }

    public void setTipo(HistoricoTipo tipo) {
        this.tipo = tipo;
    }
}
