/*
 * Bean for a user group holding a code, a description and a nullable discount limit, with plain
 * accessors.
 */
package daldanor.entidades;

import daldanor.common.persistance.Entity;

/**
 * User group; limiteDesconto is the greatest discount percentage its members authorise.
 */
public class GrupoUsuario extends Entity<Integer> {

    private static final long serialVersionUID = 1L;

    private int codigo;
    private String descricao;
    /**
     * Boxed Double, so it may be null as well as 0; callers that unbox it must check for null
     * first.
     */
    private Double limiteDesconto;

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

    public Double getLimiteDesconto() {
        return limiteDesconto;
    }

    public void setLimiteDesconto(Double limiteDesconto) {
        this.limiteDesconto = limiteDesconto;
    }
}
