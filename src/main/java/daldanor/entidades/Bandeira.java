/*
 * Card brand record holding a code, a description and a list of BIN strings; only the list getter
 * does more than store and return.
 */
package daldanor.entidades;

import daldanor.common.persistance.Entity;

import java.util.ArrayList;
import java.util.List;

/**
 * Card brand (cadastro), with the card BINs it accepts.
 */
public class Bandeira extends Entity<Integer> {

    private static final long serialVersionUID = 1L;

    private int codigo;
    private String descricao;
    private List<String> bins;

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

    /**
     * Never returns null. The first call creates an empty list and keeps it, so items added to the
     * result stay on the entity.
     */
    public List<String> getBins() {
        if (bins == null) {
            bins = new ArrayList<>();
        }
        return bins;
    }

    public void setBins(List<String> bins) {
        this.bins = bins;
    }
}
