/*
 * Screen definition of a till, made of a description and the layout string in tela, which is
 * stored and returned without parsing.
 */
package daldanor.entidades;

import daldanor.common.persistance.Entity;

/**
 * Screen layout (JSON) of a till, the TELA device.
 */
public class PdvTela extends Entity<Integer> {

    private static final long serialVersionUID = 1L;

    private String descricao;
    private String tela;

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public String getTela() {
        return tela;
    }

    public void setTela(String tela) {
        this.tela = tela;
    }
}
