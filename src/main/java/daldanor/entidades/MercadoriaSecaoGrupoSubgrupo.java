/*
 * Plain three-level node of a product hierarchy: section, group and subgroup codes plus a
 * description, with no lookups or rules of its own. The codes are primitive ints that default to
 * 0, so an unset level reads as 0 rather than null.
 */
package daldanor.entidades;

import daldanor.common.persistance.Entity;

/**
 * Section / group / subgroup of the goods tree.
 */
public class MercadoriaSecaoGrupoSubgrupo extends Entity<Integer> {

    private static final long serialVersionUID = 1L;

    private int codigoSecao;
    private int codigoGrupo;
    private int codigoSubgrupo;
    private String descricao;

    public int getCodigoSecao() {
        return codigoSecao;
    }

    public void setCodigoSecao(int codigoSecao) {
        this.codigoSecao = codigoSecao;
    }

    public int getCodigoGrupo() {
        return codigoGrupo;
    }

    public void setCodigoGrupo(int codigoGrupo) {
        this.codigoGrupo = codigoGrupo;
    }

    public int getCodigoSubgrupo() {
        return codigoSubgrupo;
    }

    public void setCodigoSubgrupo(int codigoSubgrupo) {
        this.codigoSubgrupo = codigoSubgrupo;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }
}
