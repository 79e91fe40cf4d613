/*
 * Acquirer record holding descricao, cnpj and codigoSat as plain strings; the accessors only store
 * and return.
 */
package daldanor.entidades;

import daldanor.common.persistance.Entity;

/**
 * TEF acquirer (cadastro); codigoSat is the acquirer code of the fiscal documents.
 */
public class CredenciadoraTEF extends Entity<Integer> {

    private static final long serialVersionUID = 1L;

    private String descricao;
    private String cnpj;
    /**
     * Kept as a String, so any leading zeros in the code survive as given instead of being lost to
     * a numeric type.
     */
    private String codigoSat;

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public String getCnpj() {
        return cnpj;
    }

    public void setCnpj(String cnpj) {
        this.cnpj = cnpj;
    }

    public String getCodigoSat() {
        return codigoSat;
    }

    public void setCodigoSat(String codigoSat) {
        this.codigoSat = codigoSat;
    }
}
