/*
 * Named media entry: a plain description plus a DaldanorMidia held directly, with no lookups or
 * checks, so either may be null.
 */
package daldanor.entidades;

import daldanor.common.persistance.DaldanorMidia;
import daldanor.common.persistance.Entity;

/**
 * Image of the system (screen layouts name it by descricao).
 */
public class MidiaSistema extends Entity<Integer> {

    private static final long serialVersionUID = 1L;

    private String descricao;
    private DaldanorMidia midia;

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public DaldanorMidia getMidia() {
        return midia;
    }

    public void setMidia(DaldanorMidia midia) {
        this.midia = midia;
    }
}
