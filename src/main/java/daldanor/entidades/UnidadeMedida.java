/*
 * Plain record of a unit of measure with its own abbreviation, a separate fiscal abbreviation, a
 * description and the fracionada flag; accessors store and return the values unchanged.
 */
package daldanor.entidades;

import daldanor.common.persistance.Entity;

/**
 * Unit of measure.
 */
public class UnidadeMedida extends Entity<Integer> {

    private static final long serialVersionUID = 1L;

    private String sigla;
    private String siglaFiscal;
    private String descricao;
    /**
     * A primitive, so a new unit reads as not fracionada until setFracionada(true) is called.
     */
    private boolean fracionada;

    public String getSigla() {
        return sigla;
    }

    public void setSigla(String sigla) {
        this.sigla = sigla;
    }

    public String getSiglaFiscal() {
        return siglaFiscal;
    }

    public void setSiglaFiscal(String siglaFiscal) {
        this.siglaFiscal = siglaFiscal;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public boolean isFracionada() {
        return fracionada;
    }

    public void setFracionada(boolean fracionada) {
        this.fracionada = fracionada;
    }
}
